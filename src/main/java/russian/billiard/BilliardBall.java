package russian.billiard;

import static russian.billiard.BilliardConstants.*;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * One ball. Speeds are applied per 100 units of the time passed to move(). The ball stops being
 * simulated once active is false.
 */
public class BilliardBall {
    public int type = 0;

    private boolean strike = false;
    private boolean soundStrikeOff;
    private SoundPool soundPool;
    private int ballStrikeSound;
    private int boardStrikeSound;

    public int index;
    public double x,y;
    public double speedX = 0.0, speedY = 0.0;
    public boolean active = true;
    public boolean rolling = false;

    public BilliardBall(Context context, int i, double x, double y, double dx, double dy) {
        index = i;

        this.x = x;
        this.y = y;

        this.speedX = dx;
        this.speedY = dy;

        // Each ball owns its own SoundPool of up to 10 streams, with the two hit sounds loaded
        // into it.
        soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC, 0);
        ballStrikeSound = soundPool.load(context,R.raw.ballball,1);
        boardStrikeSound = soundPool.load(context,R.raw.board02,1);
    }

    public BilliardBall(Context context, int i, double x, double y, int type) {
        this.type = type;
        index = i;

        this.x = x;
        this.y = y;

        soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC, 0);
        ballStrikeSound = soundPool.load(context,R.raw.ballball,1);
        boardStrikeSound = soundPool.load(context,R.raw.board02,1);
    }

    /**
     * Handles one step of cushion, pocket and ball contacts. At most one cushion or pocket branch
     * runs per call. Returns true only if this ball hit another ball.
     */
    public boolean update(boolean soundOff){
        if(!active) {
            return false;
        }

        soundStrikeOff = soundOff;

        // A side cushion counts only between the pocket openings and only while the ball moves
        // toward it. A ball already heading away is not flipped back.
        if (((y >= uWallY + pocketSize && y <= mulPocketY) || (y >= mdlPocketY && y <= dWallY - pocketSize))
                && ((x <= lWallX + ballRadius && speedX < 0.0) || (x >= rWallX - ballRadius && speedX > 0.0))) {
            if (!soundStrikeOff) {
                // volume = |speedX| / (maxSpeed·√2). For example, speedX = maxSpeed gives about
                // 0.71.
                float volume = (float)Math.sqrt(speedX * speedX / (2 * maxSpeed * maxSpeed));
                soundPool.play(boardStrikeSound,volume,volume, 0, 0, 1);
            }
            speedX = -speedX;
            // A cushion bounce keeps 80% of that speed component.
            speedX *= 0.8;
        }
        else if (x >= lWallX + pocketSize && x <= rWallX - pocketSize
                && ((y <= uWallY + ballRadius && speedY < 0.0) || (y >= dWallY - ballRadius && speedY > 0.0))) {
            if (!soundStrikeOff) {
                float volume = (float)Math.sqrt(speedY * speedY / (2 * maxSpeed * maxSpeed));
                soundPool.play(boardStrikeSound,volume,volume, 0, 0, 1);
            }
            speedY = -speedY;
            speedY *= 0.8;
        }
        else if (x < lWallX + pocketSize && y < uWallY + pocketSize) {                  //поверка, находится ли шар у левой верхней лузы
            //проверить, попал ли шар в угол
            if (sqrDist(lWallX - cornerToCenter,uWallY - cornerToCenter) < sqrCornerPocketDist) {
                active = false;
            }
            else {
                pocketStrike(ulPocketX, ulPocketY); //проверить удар о край лузы со стороны верхнего борта
                pocketStrike(luPocketX, luPocketY); //проверить удар о край лузы со стороны левого борта
            }
        }
        else if (x < lWallX + pocketSize && y > dWallY - pocketSize) {                  //поверка, находится ли шар у левой нижней лузы
            //проверить, попал ли шар в угол
            if (sqrDist(lWallX - cornerToCenter,dWallY + cornerToCenter) < sqrCornerPocketDist) {
                active = false;
            }
            else {
                pocketStrike(dlPocketX, dlPocketY); //проверить удар о край лузы со стороны нижнего борта
                pocketStrike(ldPocketX, ldPocketY); //проверить удар о край лузы со стороны левого борта
            }
        }
        else if (x > rWallX - pocketSize && y < uWallY + pocketSize) {                  //поверка, находится ли шар у правой верхней лузы
            //проверить, попал ли шар в угол
            if (sqrDist(rWallX + cornerToCenter,uWallY - cornerToCenter) < sqrCornerPocketDist) {
                active = false;
            }
            else {
                pocketStrike(urPocketX, urPocketY); //проверить удар о край лузы со стороны верхнего борта
                pocketStrike(ruPocketX, ruPocketY); //проверить удар о край лузы со стороны правого борта
            }
        }
        else if (x > rWallX - pocketSize && y > dWallY - pocketSize) {                  //поверка, находится ли шар у правой нижней лузы
            //проверить, попал ли шар в угол
            if (sqrDist(rWallX + cornerToCenter,dWallY + cornerToCenter) < sqrCornerPocketDist) {
                active = false;
            }
            else {
                pocketStrike(drPocketX, drPocketY); //проверить удар о край лузы со стороны нижнего борта
                pocketStrike(rdPocketX, rdPocketY); //проверить удар о край лузы со стороны правого борта
            }
        }
        else if (x < lWallX + ballRadius && y > mulPocketY && y < mdlPocketY) {         //поверка, находится ли шар у левой центральной лузы
            //проверить, попал ли шар в центр левого бока
            if (sqrDist(lWallX - middleToCenter,uWallY + fieldYSize/2.0) < sqrMiddlePocketDist) {
                active = false;
            }
            else {
                pocketStrike(mulPocketX, mulPocketY, true); //проверить удар о верхний край левой центральной лузы
                pocketStrike(mdlPocketX, mdlPocketY, true); //проверить удар о нижний край левой центральной лузы
            }
        }
        else if (x > rWallX - ballRadius && y > murPocketY && y < mdrPocketY) {         //поверка, находится ли шар у правой центральной лузы
            //проверить, попал ли шар в центр правого бока
            if (sqrDist(rWallX + middleToCenter,uWallY + fieldYSize/2.0) < sqrMiddlePocketDist) {
                active = false;
            }
            else {
                pocketStrike(murPocketX, murPocketY, true); //проверить удар о верхний край правой центральной лузы
                pocketStrike(mdrPocketX, mdrPocketY, true); //проверить удар о нижний край правой центральной лузы
            }
        }

        strike = false;
        // Only higher indices are checked, so each pair is handled once per step. The box test
        // cheaply filters pairs before the exact distance test.
        for (int i = index + 1; i < ballCount; i++) {
            if (Math.abs(billiardBall[i].x - x) <= 2 * ballRadius && Math.abs(billiardBall[i].y - y) <= 2 * ballRadius) {
                // The || short-circuits, so after the first hit the remaining nearby balls are not
                // checked in this call.
                strike = strike || ballStrike(i);
            }
        }

        return strike;
    }

    /**
     * Friction takes kF·1000·time/100 off the speed along the direction of motion. A component
     * smaller than its share becomes 0, so a ball never reverses from friction.
     */
    public void move(long time) {
        rolling = active && (speedX != 0 || speedY != 0);
        if(!rolling) return;

        double full_speed = Math.sqrt(speedX * speedX + speedY * speedY);

        // Example: kF = 0.001 and time = 10 give 0.1 in total, split between x and y in proportion
        // to the velocity.
        double kfx = ((kF * 1000) * time) / 100 * speedX / full_speed;
        double kfy = ((kF * 1000) * time) / 100 * speedY / full_speed;

        if (Math.abs(speedX) < Math.abs(kfx)) speedX = 0;
        else{
            speedX-=kfx;
        }

        if(Math.abs(speedY) < Math.abs(kfy)) speedY = 0;
        else{
            speedY-=kfy;
        }

        x += speedX * time / 100;
        y += speedY * time / 100;
        rolling = speedX != 0 || speedY != 0;

        // A centre outside the walls means the ball has left the table.
        if (x < lWallX || x > rWallX || y < uWallY || y > dWallY) {
            active = false;
        }
    }

    public double sqrDist(double pX, double pY) {
        return (pX - x)*(pX - x) + (pY - y)*(pY - y);
    }

    private void pocketStrike(double x2, double y2) {
        pocketStrike(x2,y2,false);
    }

    /**
     * Treats a pocket jaw as a point. When the ball is within range and moving toward it, the
     * normal velocity component is reversed and the tangential component is kept, so no speed is
     * lost.
     */
    private void pocketStrike(double x2, double y2, boolean middle){
        double strikeDist = middle ? sqrPocketStrikeDistM : sqrPocketStrikeDist;
        double dist = sqrDist(x2,y2);

        if (dist <= strikeDist) {
            dist = Math.sqrt(dist);
            double nx = (x2 - x) / dist;
            double ny = (y2 - y) / dist;

            // Reflects only while approaching, so an overlap that lasts several steps does not
            // bounce the ball back and forth.
            if (speedX*nx + speedY*ny > 0) {
                if (!soundStrikeOff) {
                    float volume = (float)Math.sqrt((speedX * speedX + speedY * speedY) / (2 * maxSpeed * maxSpeed));
                    soundPool.play(boardStrikeSound,volume,volume, 0, 0, 1);
                }

                double v1n = -(speedX*nx + speedY*ny);
                double v1t = -(speedX*ny - speedY*nx);
                speedX = v1n*nx - v1t*ny;
                speedY = v1n*ny + v1t*nx;
            }
        }
    }

    //возвращает true, если с укдар был нанесен, false - в противном случае
    private boolean ballStrike(int i){
        if (!billiardBall[i].active) return false;

        //сравниваем квадрат расстояния между центрами данного шара и того, с которым проверяем столкновение,
        //с квадратом расстояния, на котором шары могут "коснуться" друг друга
        double x2 = billiardBall[i].x,y2 = billiardBall[i].y;
        double dist = sqrDist(x2,y2);
        // Squared distances are compared directly, so the square root is taken only on a hit.
        if (dist <= sqrBallStrikeDist) {
            dist = Math.sqrt(dist);
            double nx = (x2 - x) / dist;
            double ny = (y2 - y) / dist;

            // Proceeds only if the balls are closing along the line of centres. Already separating
            // pairs are left alone.
            if (billiardBall[i].speedX*nx + billiardBall[i].speedY*ny < speedX*nx + speedY*ny) {
                // With equal masses, the two balls swap their velocity components along the line
                // of centres and keep their tangential ones.
                double v1x = speedX, v1y = speedY;
                double v2x = billiardBall[i].speedX, v2y = billiardBall[i].speedY;

                if (!soundStrikeOff) {
                    float volume = (float)Math.sqrt(((v2x - v1x) * (v2x - v1x) + (v2y - v1y) * (v2y - v1y)) / (2 * maxSpeed * maxSpeed));
                    soundPool.play(ballStrikeSound,volume,volume, 0, 0, 1);
                }

                //шары обмениваются составляющими скоростей вдоль линии центров
                speedX = (v2x - v1x)*nx*nx + (v2y - v1y)*ny*nx + v1x;
                speedY = (v2x - v1x)*ny*nx + (v2y - v1y)*ny*ny + v1y;
                billiardBall[i].speedX = (v1x - v2x)*nx*nx + (v1y - v2y)*ny*nx + v2x;
                billiardBall[i].speedY = (v1x - v2x)*ny*nx + (v1y - v2y)*ny*ny + v2y;

                // Each collision removes 5% of both balls' speed.
                speedX *= 0.95;
                speedY *= 0.95;
                billiardBall[i].speedX *= 0.95;
                billiardBall[i].speedY *= 0.95;

                return true;
            }
        }
        return false;
    }
}
