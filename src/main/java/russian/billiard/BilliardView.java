package russian.billiard;

import static russian.billiard.BilliardConstants.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The table. It sets the BilliardConstants geometry from its size, racks the Russian pyramid and
 * runs the balls while resumed. Coordinates are the view's pixels, with the long side along y.
 */
public class BilliardView extends View {
    // Milliseconds of play per frame. The balls are moved 1 ms at a time, so even a ball at
    // maxSpeed moves well under a radius per step and cannot pass through another.
    private static final int FRAME = 20;

    public int strikeCount = 0;

    private final BilliardBall[] balls = new BilliardBall[16];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running = false;
    private boolean gameOver = false;
    // The ball being aimed at, and where the finger is.
    private BilliardBall aimBall;
    private float aimX, aimY;

    /**
     * Always reposts itself, so it runs every FRAME ms while resumed, even when nothing rolls.
     * Only pause() stops it.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (rolling()) {
                boolean soundOff = ((BilliardActivity) getContext()).soundOff;
                // Every ball's update runs before any ball moves, so each millisecond all balls
                // are checked against the same positions.
                for (int t = 0; t < FRAME; t++) {
                    for (BilliardBall ball : balls) ball.update(soundOff);
                    for (BilliardBall ball : balls) ball.move(1);
                }
                invalidate();
                // gameOver makes showStat run once per game, although steps go on afterwards.
                // restart() clears it.
                if (!gameOver && pocketedAll()) {
                    gameOver = true;
                    ((BilliardActivity) getContext()).showStat();
                }
            }
            postDelayed(this, FRAME);
        }
    };

    public BilliardView(Context context) {
        super(context);
    }

    /**
     * Fits a table of twice as long as wide, with rails three radii thick, into the view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With ballRadius = fieldXSize/30, the rails add 6/30 of the width, so the table is
        // 1.2·fieldXSize wide and 2.2·fieldXSize long. For example, a 1080×1920 view gives
        // min(900, 872.7), so the height limits the table.
        fieldXSize = Math.min(w / 1.2, h / 2.2);
        fieldYSize = 2 * fieldXSize;
        ballRadius = fieldXSize / 30;
        tableX = fieldXSize + 6 * ballRadius;
        tableY = fieldYSize + 6 * ballRadius;
        lWallX = (w - fieldXSize) / 2;
        rWallX = lWallX + fieldXSize;
        uWallY = (h - fieldYSize) / 2;
        dWallY = uWallY + fieldYSize;

        // Two balls touch when their centres are 2·ballRadius apart; this is that distance
        // squared.
        sqrBallStrikeDist = 4 * ballRadius * ballRadius;
        // A full strike crosses the table 3 times a second, and friction stops it after about 4
        // table lengths.
        maxSpeed = 0.3 * fieldYSize;
        kF = 0.00001 * fieldYSize;
        kiyXSize = ballRadius / 2;
        kiyYSize = fieldYSize / 2;

        // Corner pockets: the jaws stand pocketSize from the corner on both cushions, and the hole
        // passes through them around a centre just outside the corner.
        pocketSize = 2 * ballRadius;
        cornerToCenter = ballRadius / 2;
        // The hole is centred cornerToCenter outside both cushions. The jaw is pocketSize +
        // cornerToCenter away along one axis and cornerToCenter along the other, so the hole
        // passes through the jaws: (2.5r)² + (0.5r)² = 6.5r², a radius of about 2.55r.
        sqrCornerPocketDist = (pocketSize + cornerToCenter) * (pocketSize + cornerToCenter) + cornerToCenter * cornerToCenter;
        pocketRadius = Math.sqrt(sqrCornerPocketDist);
        sqrPocketStrikeDist = ballRadius * ballRadius;
        ulPocketX = lWallX + pocketSize; ulPocketY = uWallY;
        luPocketX = lWallX;              luPocketY = uWallY + pocketSize;
        dlPocketX = lWallX + pocketSize; dlPocketY = dWallY;
        ldPocketX = lWallX;              ldPocketY = dWallY - pocketSize;
        urPocketX = rWallX - pocketSize; urPocketY = uWallY;
        ruPocketX = rWallX;              ruPocketY = uWallY + pocketSize;
        drPocketX = rWallX - pocketSize; drPocketY = dWallY;
        rdPocketX = rWallX;              rdPocketY = dWallY - pocketSize;

        // Middle pockets: the opening is 2·pocketSizeM wide, and each jaw is an arc of
        // middleRadius whose centre lies behind the cushion line.
        pocketSizeM = 2 * ballRadius;
        middleRadius = ballRadius / 2;
        middleToCenter = ballRadius / 2;
        pocketRadiusM = 2 * ballRadius;
        sqrMiddlePocketDist = pocketRadiusM * pocketRadiusM;
        // A ball touches a jaw arc when its centre is ballRadius + middleRadius from the arc's
        // centre.
        sqrPocketStrikeDistM = (ballRadius + middleRadius) * (ballRadius + middleRadius);
        double middleY = uWallY + fieldYSize / 2;
        mulPocketX = lWallX - middleRadius; mulPocketY = middleY - pocketSizeM;
        mdlPocketX = lWallX - middleRadius; mdlPocketY = middleY + pocketSizeM;
        murPocketX = rWallX + middleRadius; murPocketY = middleY - pocketSizeM;
        mdrPocketX = rWallX + middleRadius; mdrPocketY = middleY + pocketSizeM;

        // The positions are in pixels of the old size, so a new size starts a new game.
        restart();
    }

    /**
     * Racks the pyramid: 15 balls in a triangle whose apex points at the cue ball (type 1).
     */
    public void restart() {
        double centerX = lWallX + fieldXSize / 2;
        // Slightly more than 2·ballRadius, so racked balls do not start out touching.
        double gap = 2.02 * ballRadius;
        int i = 0;
        for (int row = 0; row < 5; row++) {
            for (int j = 0; j <= row; j++) {
                // Row 0, the apex, sits a quarter of the length from the top cushion. Each later
                // row is one triangle height (gap·√3/2) further from the cue, so balls 0 to 14 are
                // object balls and ball 15 is the cue.
                rack(i++, centerX + (j - row / 2.0) * gap, uWallY + fieldYSize / 4 - row * gap * Math.sqrt(3) / 2, 0);
            }
        }
        rack(i, centerX, uWallY + fieldYSize * 3 / 4, 1);
        // Publishes the array through BilliardConstants, where the balls and the tests find it.
        billiardBall = balls;
        ballCount = balls.length;

        strikeCount = 0;
        gameOver = false;
        aimBall = null;
        invalidate();
    }

    private void rack(int i, double x, double y, int type) {
        // Balls are created once and then only reset, so any reference to balls[i] stays valid
        // across new games.
        if (balls[i] == null) balls[i] = new BilliardBall(getContext(), i, x, y, type);
        balls[i].x = x;
        balls[i].y = y;
        balls[i].speedX = 0.0;
        balls[i].speedY = 0.0;
        balls[i].active = true;
        balls[i].rolling = false;
    }

    public void pause() {
        running = false;
        removeCallbacks(step);
    }

    public void resume() {
        // A second post would run two steps per frame and double the speed of play.
        if (running) return;
        running = true;
        postDelayed(step, FRAME);
    }

    private boolean rolling() {
        for (BilliardBall ball : balls) {
            if (ball != null && ball.active && ball.rolling) return true;
        }
        return false;
    }

    /**
     * Reached only after rolling() found a ball, and restart() fills all 16 at once.
     */
    private boolean pocketedAll() {
        for (BilliardBall ball : balls) {
            if (ball.active) return false;
        }
        return true;
    }

    /**
     * Touching a ball at rest takes aim at it; the finger pulls the cue back from the ball, and
     * on release the ball is struck away from the finger, faster the longer the pull.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        aimX = event.getX();
        aimY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN tells Android to send no more events of this
                // gesture. So no aim is possible before layout or while any ball rolls.
                if (balls[0] == null || rolling()) return false;
                // Only a touch closer than 2·ballRadius to a centre picks a ball; the nearest such
                // ball wins.
                double nearest = 4 * ballRadius * ballRadius;
                for (BilliardBall ball : balls) {
                    if (ball.active && ball.sqrDist(aimX, aimY) < nearest) {
                        nearest = ball.sqrDist(aimX, aimY);
                        aimBall = ball;
                    }
                }
                return aimBall != null;
            case MotionEvent.ACTION_UP:
                if (aimBall != null) {
                    double dist = Math.sqrt(aimBall.sqrDist(aimX, aimY));
                    // A release on the ball's centre has no direction, so it strikes nothing and
                    // counts no stroke.
                    if (dist > 0) {
                        // Speed grows with the pull and reaches maxSpeed at half the table width.
                        // A 5·ballRadius pull gives 10/30, a third of maxSpeed.
                        double speed = Math.min(maxSpeed, dist * maxSpeed * 2 / fieldXSize);
                        // Unit vector from the finger to the ball, so the ball moves away from the
                        // finger.
                        aimBall.speedX = (aimBall.x - aimX) / dist * speed;
                        aimBall.speedY = (aimBall.y - aimY) / dist * speed;
                        aimBall.rolling = true;
                        strikeCount++;
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                aimBall = null;
        }
        // Moves also land here, so the cue follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is racked before the first onSizeChanged.
        if (balls[0] == null) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF6D4C2F);
        // The rails stick out 3·ballRadius beyond the cushions on every side.
        canvas.drawRect((float) (lWallX - 3 * ballRadius), (float) (uWallY - 3 * ballRadius),
                (float) (lWallX - 3 * ballRadius + tableX), (float) (uWallY - 3 * ballRadius + tableY), paint);
        paint.setColor(0xFF1B7A3A);
        canvas.drawRect((float) lWallX, (float) uWallY, (float) rWallX, (float) dWallY, paint);

        paint.setColor(0xFF000000);
        float c = (float) cornerToCenter;
        // The holes are drawn before the balls, so a ball over a hole stays visible.
        canvas.drawCircle((float) lWallX - c, (float) uWallY - c, (float) pocketRadius, paint);
        canvas.drawCircle((float) rWallX + c, (float) uWallY - c, (float) pocketRadius, paint);
        canvas.drawCircle((float) lWallX - c, (float) dWallY + c, (float) pocketRadius, paint);
        canvas.drawCircle((float) rWallX + c, (float) dWallY + c, (float) pocketRadius, paint);
        float middleY = (float) (uWallY + fieldYSize / 2);
        canvas.drawCircle((float) (lWallX - middleToCenter), middleY, (float) pocketRadiusM, paint);
        canvas.drawCircle((float) (rWallX + middleToCenter), middleY, (float) pocketRadiusM, paint);

        for (BilliardBall ball : balls) {
            if (!ball.active) continue;
            paint.setColor(ball.type == 1 ? 0xFFE53935 : 0xFFF5F0DC);
            canvas.drawCircle((float) ball.x, (float) ball.y, (float) ballRadius, paint);
        }

        if (aimBall != null) {
            double dist = Math.sqrt(aimBall.sqrDist(aimX, aimY));
            if (dist > 0) {
                paint.setColor(0xFFD2A86E);
                paint.setStrokeWidth((float) kiyXSize);
                // The cue lies on the line from the ball through the finger, running kiyYSize
                // beyond the finger.
                canvas.drawLine(aimX, aimY, (float) (aimX + (aimX - aimBall.x) / dist * kiyYSize),
                        (float) (aimY + (aimY - aimBall.y) / dist * kiyYSize), paint);
            }
        }
    }
}
