// Stand-in for the J2ME-on-Android runtime's media Player (MMAPI), which this project does not
// ship. It plays nothing (no sound device here) but keeps a player's state: the state machine,
// loop count, volume, rate, and a media time that advances while started (SystemClock). The
// length is known for WAV data; other data plays until stopped.
package javax.microedition.b;

import android.os.SystemClock;

public class d implements a_2
{
    public static final int CLOSED = 0;
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final long TIME_UNKNOWN = -1L;

    private final long duration;   // microseconds, or TIME_UNKNOWN
    private final int tempo;       // milli-beats per minute for MIDI data, else 0
    private int state = UNREALIZED;
    private int loopCount = 1;     // -1 = forever
    private int loopsLeft;         // plays left after the current one, -1 = forever
    private long mediaTime;        // microseconds
    private long lastUpdate;       // SystemClock.uptimeMillis() when mediaTime was last advanced
    private int level = 100;
    private int rate = 100000;
    private int priority;

    private final javax.microedition.b.a.b volumeControl = new javax.microedition.b.a.b()
    {
        public int gf(int value)
        {
            return setLevel(value);
        }

        public int getLevel()
        {
            return level();
        }
    };

    private final javax.microedition.b.a.a_2 rateControl = new javax.microedition.b.a.a_2()
    {
        public int gg(int value)
        {
            return setRate(value);
        }

        public int sj()
        {
            return rate();
        }
    };

    private final android.support.v4.a.n tempoControl = new android.support.v4.a.n()
    {
        public int n()
        {
            return tempo;
        }
    };

    d(byte[] data)
    {
        duration = wavDuration(data);
        tempo = midiTempo(data);
    }

    public synchronized void start()
    {
        // Starting a closed player returns quietly here, while MMAPI's Player.start throws
        // IllegalStateException.
        if (state == CLOSED || state == STARTED)
        {
            return;
        }
        if (duration != TIME_UNKNOWN && mediaTime >= duration)
        {
            mediaTime = 0;
        }
        loopsLeft = loopCount < 0 ? -1 : loopCount - 1;
        lastUpdate = SystemClock.uptimeMillis();
        state = STARTED;
    }

    public synchronized void stop()
    {
        if (state == STARTED)
        {
            advance();
            if (state == STARTED)
            {
                state = PREFETCHED;
            }
        }
    }

    public synchronized void close()
    {
        state = CLOSED;
    }

    public synchronized int getState()
    {
        advance();
        return state;
    }

    /** setLoopCount(count): -1 loops forever; 0 is not allowed. */
    public synchronized void ge(int count)
    {
        if (count == 0)
        {
            throw new IllegalArgumentException("loop count 0");
        }
        // MMAPI rejects setLoopCount on a started or closed player with IllegalStateException;
        // this stub stores the count, and a started player uses it only on its next start.
        loopCount = count;
    }

    /** setMediaTime(time) in microseconds; returns the time actually set. */
    public synchronized long k(long time)
    {
        // MMAPI throws IllegalStateException from setMediaTime on a closed or unrealized player;
        // this stub returns the current time when closed and accepts an unrealized player.
        if (state == CLOSED)
        {
            return mediaTime;
        }
        advance();
        if (time < 0)
        {
            time = 0;
        }
        if (duration != TIME_UNKNOWN && time > duration)
        {
            time = duration;
        }
        mediaTime = time;
        return time;
    }

    /** getMediaTime() in microseconds. */
    public synchronized long si()
    {
        advance();
        return mediaTime;
    }

    /** realize() + prefetch(). */
    public synchronized void sg()
    {
        if (state == UNREALIZED || state == REALIZED)
        {
            state = PREFETCHED;
        }
    }

    /** deallocate(): a started player is stopped first. */
    public synchronized void sh()
    {
        stop();
        if (state == PREFETCHED)
        {
            state = REALIZED;
        }
    }

    /** Runtime extension: play from the start with this volume, priority and rate. */
    public synchronized void O(int volume, int priority, int rate)
    {
        if (state == CLOSED)
        {
            return;
        }
        stop();
        setLevel(volume);
        this.priority = priority;
        setRate(rate);
        k(0);
        start();
    }

    public Object em(String type)
    {
        // A null type gives null here, while MMAPI throws IllegalArgumentException, and any
        // package before the last dot is ignored, so a wrong prefix still finds the control.
        String name = type == null ? "" : type.substring(type.lastIndexOf('.') + 1);
        if (name.equals("VolumeControl"))
        {
            return volumeControl;
        }
        if (name.equals("RateControl"))
        {
            return rateControl;
        }
        if (name.equals("TempoControl") && tempo > 0)
        {
            return tempoControl;
        }
        return null;
    }

    private synchronized int setLevel(int value)
    {
        level = Math.max(0, Math.min(100, value));
        return level;
    }

    private synchronized int level()
    {
        return level;
    }

    private synchronized int setRate(int value)
    {
        advance();
        // Only negative rates are cut; unlike MMAPI's RateControl, no maximum rate caps the value.
        rate = Math.max(0, value);
        return rate;
    }

    private synchronized int rate()
    {
        return rate;
    }

    /** Moves the media time on by the time spent started; ends the play after the last loop. */
    private void advance()
    {
        if (state != STARTED)
        {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long position = mediaTime + (now - lastUpdate) * 1000L * rate / 100000L;
        lastUpdate = now;
        if (duration == 0)
        {
            mediaTime = 0;
            state = PREFETCHED;
            return;
        }
        // The end of play is noticed only when some call runs advance, and no END_OF_MEDIA event
        // goes out, unlike an MMAPI player, whose listeners would get one.
        if (duration != TIME_UNKNOWN && position >= duration)
        {
            long ends = position / duration;
            if (loopsLeft >= 0 && ends > loopsLeft)
            {
                mediaTime = duration;
                state = PREFETCHED;
                return;
            }
            if (loopsLeft >= 0)
            {
                loopsLeft -= ends;
            }
            position %= duration;
        }
        mediaTime = position;
    }

    /** Length of RIFF/WAVE data in microseconds (data chunk size / byte rate), else TIME_UNKNOWN. */
    private static long wavDuration(byte[] data)
    {
        if (data.length < 12 || !tag(data, 0, "RIFF") || !tag(data, 8, "WAVE"))
        {
            return TIME_UNKNOWN;
        }
        long byteRate = 0;
        int pos = 12;
        while (pos + 8 <= data.length)
        {
            long size = le32(data, pos + 4);
            if (tag(data, pos, "fmt ") && pos + 20 <= data.length)
            {
                byteRate = le32(data, pos + 16);
            }
            else if (tag(data, pos, "data"))
            {
                if (byteRate <= 0)
                {
                    return TIME_UNKNOWN;
                }
                size = Math.min(size, data.length - pos - 8);
                return size * 1000000L / byteRate;
            }
            if (size > data.length)
            {
                break;
            }
            pos += 8 + (int) size + (int) (size & 1);
        }
        return TIME_UNKNOWN;
    }

    /**
     * Tempo of MIDI data in milli-beats per minute: from the first set-tempo event (FF 51 03),
     * or 120 bpm, the MIDI default. 0 for data that is not MIDI.
     */
    private static int midiTempo(byte[] data)
    {
        if (data.length < 4 || !tag(data, 0, "MThd"))
        {
            return 0;
        }
        for (int i = 0; i + 5 < data.length; i++)
        {
            if ((data[i] & 0xff) == 0xff && data[i + 1] == 0x51 && data[i + 2] == 0x03)
            {
                int usPerBeat = (data[i + 3] & 0xff) << 16 | (data[i + 4] & 0xff) << 8 | (data[i + 5] & 0xff);
                if (usPerBeat > 0)
                {
                    return (int) (60000000000L / usPerBeat);
                }
            }
        }
        return 120000;
    }

    private static boolean tag(byte[] data, int pos, String name)
    {
        for (int i = 0; i < 4; i++)
        {
            if (data[pos + i] != name.charAt(i))
            {
                return false;
            }
        }
        return true;
    }

    private static long le32(byte[] data, int pos)
    {
        return (data[pos] & 0xffL) | (data[pos + 1] & 0xffL) << 8 | (data[pos + 2] & 0xffL) << 16
               | (data[pos + 3] & 0xffL) << 24;
    }
}
