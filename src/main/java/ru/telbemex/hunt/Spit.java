/*
 * A projectile that moves from a start point toward a finish in equal straight steps, then plays a
 * hit animation and ends. SpitTo arms it in the fly state. Processing is called once per tick: it
 * advances the position and frame, and switches to the hit state on reaching the finish or
 * entering the hunter's tile. The hit state ends at COMPLETE after its frames run out. Paint draws
 * the current frame relative to the camera until then.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;

public class Spit {
    public static final int
            SPIT_FLY = 1,
            SPIT_HIT = 2,
            SPIT_COMPLETE = 4;
    /**
     * Frame numbers passed to the spit sprite: three for flight and six for the hit.
     */
    int[]
            fly = {0, 1, 2},
            hit = {3, 4, 5, 6, 7, 8};

    GameRes res = GameRes.getInstance();
    float X, Y;
    int stepLeft, stepTop;
    float finishX, finishY;
    float dx, dy;
    int stepCount, stepIndex;
    float nextw, nexth;
    float slw, slh;
    int step = 12;
    int frm;
    Main main = Main.inst;
    int[] seq;
    int seqid;
    int Angle;
    int spitState = SPIT_FLY;
    int gcts = GameConstant.TileSize;

    public Spit() {
        // A new instance starts complete, so it neither draws nor updates until SpitTo is called.
        spitState = SPIT_COMPLETE;
    }

    public final void SpitTo(int fromX, int fromY, int finX, int finY, int angle) {
        nextw = 0;
        nexth = 0;
        X = fromX;
        Y = fromY;
        finishX = finX;
        finishY = finY;

        dx = finX - fromX;
        dy = finY - fromY;
        int dist = (int) Math.sqrt(dx * dx + dy * dy);

        // Splits the distance into steps of `step` pixels. For example, dist 60 gives 5 steps, and
        // each step adds dx/5 and dy/5.
        stepCount = dist / step;
        stepIndex = 0;
        slw = dx / (float) stepCount;
        slh = dy / (float) stepCount;
        Angle = angle;
        spitState = SPIT_FLY;
        setFrameSequence(fly);
    }

    public final void goTo() {
        // Once every step has been taken, the spit switches to the hit state and starts the hit
        // frames.
        if (stepIndex < stepCount) {

            X += slw;
            Y += slh;
            ++stepIndex;
        } else {
            spitState = SPIT_HIT;
            setFrameSequence(hit);
        }
    }

    public void setFrameSequence(int[] seq) {
        this.seq = seq;
        seqid = 0;
    }

    public boolean sequenceComplete() {
        // True while the last frame of the sequence is selected.
        return (seqid == seq.length - 1);
    }

    public void nextFrame() {
        seqid++;
        // Wraps back to the first frame, so the flight animation loops.
        if (seqid == seq.length)
            seqid = 0;
        frm = seq[seqid];
    }

    public final void Paint(Canvas c) {
        if (spitState != SPIT_COMPLETE) {
            res.splevok.setAngle(Angle);
            res.splevok.setFrame(frm);

            res.splevok.paint(c, (int) X - main.map.camX, (int) Y - main.map.camY);
        }
    }

    public final void Processing(Hunter hnt) {
        if (spitState == SPIT_FLY) {
            goTo();
            nextFrame();

            // Both positions are turned into a row-major tile index using the map width. A hit is
            // registered when the spit and the hunter share a tile.
            int hpos = (hnt.X / gcts) + (hnt.Y / gcts) * main.map.Width;
            int spos = (Math.round(X) / gcts) + (Math.round(Y) / gcts) * main.map.Width;

            if (hpos == spos) {
                main.game.hunter.setSpitHit();
                setFrameSequence(hit);
                main.audio.playScream();
                spitState = SPIT_HIT;
            }
        } else if (spitState == SPIT_HIT) {
            // Plays one hit frame per call and finishes once the last frame has been reached.
            if (sequenceComplete()) spitState = SPIT_COMPLETE;
            else
                nextFrame();
        }
    }

    public final boolean isComplete() {
        return spitState == SPIT_COMPLETE;
    }
}
