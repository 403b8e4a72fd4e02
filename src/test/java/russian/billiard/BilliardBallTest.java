/*
 * Checks BilliardBall's physics on the table a real launch lays out: update's cushion, jaw, pocket
 * and ball-to-ball rules, and move's friction. Each test starts with only ball a active, sets
 * positions and speeds directly and calls update or move itself, so no frame loop runs.
 */
package russian.billiard;

import static org.junit.Assert.*;
import static russian.billiard.BilliardActivityTest.start;
import static russian.billiard.BilliardConstants.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a shot rests on, on the geometry that BilliardView lays out. */
@RunWith(RobolectricTestRunner.class)
public class BilliardBallTest {
    private BilliardBall a, b;

    @Before
    public void tableWithTwoBalls() {
        start();
        // Inactive balls take no part; b joins only in the collision test.
        for (BilliardBall ball : billiardBall) ball.active = false;
        a = billiardBall[0];
        b = billiardBall[1];
        a.active = true;
    }

    private static void set(BilliardBall ball, double x, double y, double speedX, double speedY) {
        ball.x = x;
        ball.y = y;
        ball.speedX = speedX;
        ball.speedY = speedY;
    }

    @Test
    public void cushionsReverseAndKeepEightyPercentButNotForBallsHeadingAway() {
        set(a, lWallX + ballRadius, uWallY + fieldYSize / 4, -10, 3);
        // Touching the left cushion while heading into it: the x speed reverses keeping 80%, the y
        // speed is untouched.
        a.update(true);
        assertEquals(8, a.speedX, 1e-9);
        assertEquals(3, a.speedY, 1e-9);

        // update does not move the ball, so it still touches the cushion, but now heads away and
        // keeps +8.
        a.update(true);
        assertEquals(8, a.speedX, 1e-9);

        set(a, lWallX + fieldXSize / 2, dWallY - ballRadius, 0, 10);
        a.update(true);
        assertEquals(-8, a.speedY, 1e-9);
    }

    @Test
    public void jawsReflectAnApproachingBallWithoutLosingSpeed() {
        set(a, ulPocketX - 0.3 * ballRadius, ulPocketY + 0.9 * ballRadius, 10, -10);
        // The centre is √(0.3²+0.9²) ≈ 0.95 radius from the upper-left jaw point, inside
        // sqrPocketStrikeDist, and the velocity points at it; after the bounce the speed² stays
        // 200 and the velocity points away.
        a.update(true);
        assertTrue(a.active);
        assertEquals(200, a.speedX * a.speedX + a.speedY * a.speedY, 1e-9);
        assertTrue(0.3 * a.speedX - 0.9 * a.speedY < 0);

        set(a, lWallX + 0.9 * ballRadius, mulPocketY + 0.3 * ballRadius, -10, -2);
        // The centre is 1.4 radii across and 0.3 down from the middle jaw's arc centre, a squared
        // distance of 2.05 radii², under (1.5 radii)².
        a.update(true);
        assertTrue(a.active);
        assertTrue(a.speedX > 0);
    }

    @Test
    public void cornerAndMiddlePocketsCaptureTheBall() {
        set(a, lWallX + 0.5 * ballRadius, dWallY - 0.5 * ballRadius, -1, 1);
        // The bottom-left hole's centre lies half a radius outside the corner on both axes, so the
        // ball is √2 radii from it, inside pocketRadius = √6.5 radii.
        a.update(true);
        assertFalse(a.active);

        a.active = true;
        set(a, rWallX - 0.5 * ballRadius, uWallY + fieldYSize / 2, 1, 0);
        // One radius from the right middle hole's centre, inside its 2-radius hole.
        a.update(true);
        assertFalse(a.active);
    }

    @Test
    public void aHeadOnHitHandsTheSpeedOnAlongTheLineOfCentres() {
        b.active = true;
        set(a, lWallX + fieldXSize / 2, uWallY + fieldYSize / 2, 0, -10);
        set(b, lWallX + fieldXSize / 2, uWallY + fieldYSize / 2 - 1.9 * ballRadius, 0, 0);
        // Overlapping by 0.1 radius and closing: the hit is reported, a stops and b leaves with
        // 95% of the speed.
        assertTrue(a.update(true));
        assertEquals(0, a.speedY, 1e-9);
        assertEquals(-9.5, b.speedY, 1e-9);

        // Still overlapping but now separating, so no second hit.
        assertFalse(a.update(true));
    }

    @Test
    public void frictionSlowsAndStopsWithoutReversing() {
        set(a, lWallX + fieldXSize / 2, uWallY + fieldYSize / 2, 10 * kF * 1000, 0);
        a.move(100);
        // One move(100) takes kF·1000 off the speed.
        assertEquals(9 * kF * 1000, a.speedX, 1e-9);
        assertTrue(a.rolling);

        a.speedX = 0.5 * kF * 1000;
        a.move(100);
        // The loss due exceeds the 0.5·kF·1000 left, so the speed clamps to zero rather than
        // reversing, and the ball stops rolling.
        assertEquals(0, a.speedX, 0.0);
        assertFalse(a.rolling);
    }
}
