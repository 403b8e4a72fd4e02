package russian.billiard;

/**
 * Shared mutable statics, set elsewhere before the balls are updated. All distances use ball
 * coordinate units, and the sqr* values are compared against sqrDist() so no square root is
 * needed.
 */
public class BilliardConstants {
    //максимальная скорость
    public static double maxSpeed;
    //размеры кия
    public static double kiyYSize;
    public static double kiyXSize;
    //радиус шара
    public static double ballRadius;
    //изначальные размеры поля
    public static double fieldXSize;
    public static double fieldYSize;
    //размеры стола
    public static double tableY;
    public static double tableX;
    //квадрат расстояния удара шаров
    public static double sqrBallStrikeDist;

    //количество шаров
    public static int ballCount;

    //координаты границ
    public static double uWallY, dWallY, lWallX, rWallX;

    //массив с шарами
    public static BilliardBall[] billiardBall;

    //радиус лузы (угловой)
    public static double pocketRadius;
    //размер лузы (угловой)
    public static double pocketSize;
    //расстояние от угла стола до центра лузы
    public static double cornerToCenter;
    //квадрат минимального расстояния, на котором шар уже точно попал в лузу или точно не попал
    public static double sqrCornerPocketDist;

    //радиус лузы (боковой)
    public static double pocketRadiusM;
    //размер лузы (боковой)
    public static double pocketSizeM;
    //радиус дуги боковой лузы
    public static double middleRadius;
    //расстояние от борта до центра боковой лузы
    public static double middleToCenter;
    //квадрат минимального расстояния, на котором шар уже точно попал в лузу или точно не попал
    public static double sqrMiddlePocketDist;

    //коэффициент трения
    public static double kF;
    //квадрат расстояния удара о лузу
    public static double sqrPocketStrikeDist;
    //квадрат расстояния удара о боковую лузу
    public static double sqrPocketStrikeDistM;

    /**
     * Jaw points used by pocketStrike. Each corner pocket has one per adjoining cushion, and the
     * m-prefixed pairs are the upper and lower jaws of the middle pockets.
     */
    public static double ulPocketX, ulPocketY;
    public static double luPocketX, luPocketY;
    public static double dlPocketX, dlPocketY;
    public static double ldPocketX, ldPocketY;
    public static double urPocketX, urPocketY;
    public static double ruPocketX, ruPocketY;
    public static double drPocketX, drPocketY;
    public static double rdPocketX, rdPocketY;
    public static double mulPocketX, mulPocketY;
    public static double murPocketX, murPocketY;
    public static double mdlPocketX, mdlPocketY;
    public static double mdrPocketX, mdrPocketY;

    /**
     * An instance field, separate from the static values and not shared between instances.
     */
    public int strikeCount = 0;
}
