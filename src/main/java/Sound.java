/*
 * Keeps one prefetched MMAPI player per sound resource /soundN.wav: ids 0 to 9 are effects and 10
 * to 14 are music. A player is built by loadEffect or loadMusic and restarted from the beginning
 * on each play. Any player that throws is dropped for the rest of the session. The enabled flag is
 * shared by all players.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
    // Effects 0 to 9, music 10 to 14. A slot stays null when no player could be made.
    private static Player[] players = new Player[15];
    private static boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning sound off stops every player first; turning it back on resumes nothing.
     */
    public void setEnabled(boolean on) {
        if (!on) {
            stopAll();
        }
        enabled = on;
    }

    public static void loadEffect(int id, int loops) {
        players[id] = create(id, loops);
    }

    public static void loadMusic(int id, int loops) {
        players[id] = create(id, loops);
    }

    /**
     * loops goes to setLoopCount, where -1 means loop forever. Realising and prefetching at load
     * time lets the first start begin without loading delay.
     */
    private static Player create(int id, int loops) {
        try {
            Player player = Manager.createPlayer(Sound.class.getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            player.prefetch();
            return player;
        } catch (Exception e) {
            // no sound device: the sound is skipped
            return null;
        }
    }

    private static void start(int id) {
        if (!enabled || players[id] == null) {
            return;
        }
        try {
            // Stopping and rewinding first means a repeated effect cuts off its previous play and
            // starts again from zero.
            players[id].stop();
            players[id].setMediaTime(0);
            players[id].start();
        } catch (Exception e) {
            // The failed id stays silent from now on, because start returns early on a null slot.
            players[id] = null;
        }
    }

    public static void playEffect(int id) {
        start(id);
    }

    // One music at a time: any other music is stopped first.
    public static void playMusic(int id) {
        // Only music ids 10 to 14 are stopped here. The requested music is left alone, and start
        // itself rewinds and restarts it.
        for (int music = 10; music < 15; music++) {
            if (music != id) {
                stop(music);
            }
        }
        start(id);
    }

    public static void stopAll() {
        // All 15 players are stopped, effects as well as music.
        for (int id = 0; id < players.length; id++) {
            stop(id);
        }
    }

    private static void stop(int id) {
        try {
            if (players[id] != null) {
                players[id].stop();
            }
        } catch (Exception e) {
            players[id] = null;
        }
    }
}
