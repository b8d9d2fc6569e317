/*
 * Plays game sounds and music through players held by GameRes, each guarded by the effects or
 * music setting; the constructor publishes the instance in inst.
 */
package ru.telbemex.hunt;

public class GameAudio {
    Main main = Main.inst;
    String pkg = "ru.telbemex.crazyhunterlite";
    boolean bMenu = false;
    boolean bBack = false;
    GameRes res = GameRes.getInstance();

    public static GameAudio inst;

    public GameAudio() {
        inst = this;
    }

    public final void playFire() {
        if (res.isFX) {
            // Rewinding first makes a repeated shot restart the sound from the beginning.
            res.fire.seekTo(0);
            res.fire.start();
        }
    }

    public final void playError() {
        if (res.isFX) {
            res.error.seekTo(0);
            res.error.start();
        }
    }

    public final void playFind() {
        if (res.isFX) {
            // Unlike the others, this neither rewinds nor restarts a sound that is already
            // playing.
            if (!res.find.isPlaying())
                res.find.start();
        }
    }

    public final void playBack() {
        if (res.isMusic) {
            res.m_back.seekTo(0);
            res.m_back.start();
        }
    }

    public final void playMenu() {
        if (res.isMusic) {
            res.menu.seekTo(0);
            res.menu.start();
        }
    }

    public final void playWeapon() {
        if (res.isFX) {
            res.m_weapon.seekTo(0);
            res.m_weapon.start();
        }
    }

    public final void playDead() {
        if (res.isFX) {
            res.dead.seekTo(0);
            res.dead.start();
        }
    }

    public final void playScream() {
        if (res.isFX) {
            // There is no rewind here; a later call only starts the player.
            res.scream.start();
        }
    }

    public final void stopAll() {
        // Pauses only the two music players, whatever the settings.
        res.m_back.pause();
        res.menu.pause();
    }
}
