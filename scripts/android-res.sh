#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources (see pom.xml).
# 1. unpacks every $aars/{main,test}/X.aar into $aars/{main,test}/X/
# 2. compiles the app's and the main AARs' resources with Debian's aapt (v1) against the API 29 framework-res.apk:
#    R.java for russian.billiard and for each AAR package with a non-empty R.txt (-J), and a resources apk (-F) for Robolectric.
set -euo pipefail
aars=$1 manifest=$2 appres=$3 rdir=$4 apk=$5 framework=$6
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

for aar in "$aars"/*/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$d"; else (cd "$d" && jar xf "$aar"); fi
done

args=(-S "$appres")
pkgs=()
for d in "$aars"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 doesn't know aapt2's short form <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the library's code refers to <its package>.R
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"); fi
echo "aapt: $(( ${#args[@]} / 2 )) res dirs, extra R packages: ${extra[*]:1}"
rm -rf "$rdir"; mkdir -p "$rdir" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${args[@]}" -J "$rdir" -F "$apk" "${extra[@]}"
