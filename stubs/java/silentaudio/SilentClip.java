// Stand-in for an audio device on machines that have none, used by the tests: a Clip that takes the
// data and keeps a clip's state (open, running, frame position moving with time, loop count) and
// sends its OPEN, START, STOP and CLOSE events, but makes no sound.
package silentaudio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class SilentClip implements Clip
{
    private final Line.Info info;
    private final List<LineListener> listeners = new ArrayList<LineListener>();
    private AudioFormat format;
    private byte[] data;
    private int frames;
    private boolean open;
    private boolean running;
    private long position;
    private int loopsLeft;
    // While running, position and loopsLeft are worked out from these and the time since startNanos.
    private long startPosition;
    private int startLoops;
    private long startNanos;

    SilentClip(Line.Info info)
    {
        this.info = info;
    }

    public void open(AudioFormat format, byte[] data, int offset, int length)
    {
        if (open)
        {
            throw new IllegalStateException("already open");
        }

        this.format = format;
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, length);
        frames = length / Math.max(1, format.getFrameSize());
        position = 0;
        loopsLeft = 0;
        open = true;
        send(LineEvent.Type.OPEN);
    }

    public void open(AudioInputStream stream) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        for (int n; (n = stream.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }

        open(stream.getFormat(), out.toByteArray(), 0, out.size());
    }

    public void open()
    {
        throw new IllegalArgumentException("a clip is opened with its data");
    }

    public void close()
    {
        if (open)
        {
            running = false;
            open = false;
            data = null;
            send(LineEvent.Type.CLOSE);
        }
    }

    public void start()
    {
        if (open && !running)
        {
            running = true;
            rebase();
            send(LineEvent.Type.START);
        }
    }

    public void stop()
    {
        advance();

        if (running)
        {
            running = false;
            send(LineEvent.Type.STOP);
        }
    }

    /** Plays the whole clip count more times after the current pass (LOOP_CONTINUOUSLY: for ever). */
    public void loop(int count)
    {
        advance();
        loopsLeft = count;
        rebase();
        start();
    }

    public boolean isRunning()
    {
        advance();
        return running;
    }

    public boolean isActive()
    {
        return isRunning();
    }

    public boolean isOpen()
    {
        return open;
    }

    public int getFramePosition()
    {
        return (int) getLongFramePosition();
    }

    public long getLongFramePosition()
    {
        advance();
        return position;
    }

    public void setFramePosition(int frame)
    {
        advance();
        position = Math.max(0, Math.min(frame, frames));
        rebase();
    }

    public long getMicrosecondPosition()
    {
        return (long) (getLongFramePosition() * 1e6 / frameRate());
    }

    public void setMicrosecondPosition(long microseconds)
    {
        setFramePosition((int) (microseconds * frameRate() / 1e6));
    }

    public int getFrameLength()
    {
        return open ? frames : AudioSystem.NOT_SPECIFIED;
    }

    public long getMicrosecondLength()
    {
        return open ? (long) (frames * 1e6 / frameRate()) : AudioSystem.NOT_SPECIFIED;
    }

    public AudioFormat getFormat()
    {
        return format;
    }

    public int getBufferSize()
    {
        return data == null ? 0 : data.length;
    }

    public Line.Info getLineInfo()
    {
        return info;
    }

    public void addLineListener(LineListener listener)
    {
        listeners.add(listener);
    }

    public void removeLineListener(LineListener listener)
    {
        listeners.remove(listener);
    }

    // The rest is minimal: the loop is always the whole clip, nothing is buffered, there are no
    // controls.

    public void setLoopPoints(int start, int end)
    {
    }

    /**
     * drain returns at once here, unlike a real Clip, whose drain blocks until the data written so
     * far has played.
     */
    public void drain()
    {
    }

    public void flush()
    {
    }

    public int available()
    {
        return 0;
    }

    public float getLevel()
    {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control)
    {
        return false;
    }

    public Control getControl(Control.Type control)
    {
        throw new IllegalArgumentException("no controls");
    }

    private float frameRate()
    {
        float rate = format == null ? 0 : format.getFrameRate();
        return rate > 0 ? rate : 1;
    }

    private void rebase()
    {
        startPosition = position;
        startLoops = loopsLeft;
        startNanos = System.nanoTime();
    }

    /** Moves the position on by the time played since the last start; at the last pass's end, stops. */
    private void advance()
    {
        if (!running)
        {
            return;
        }

        // The position is only worked out when a caller queries or changes the clip, so the STOP
        // at the last pass's end is sent at that call; a real Clip sends it on its own when
        // playback ends.
        long reached = startPosition + (long) ((System.nanoTime() - startNanos) / 1e9 * frameRate());

        if (startLoops != LOOP_CONTINUOUSLY && reached >= frames * (startLoops + 1L))
        {
            position = frames;
            loopsLeft = 0;
            running = false;
            send(LineEvent.Type.STOP);
            return;
        }

        position = frames > 0 ? reached % frames : 0;
        loopsLeft = startLoops == LOOP_CONTINUOUSLY || frames == 0 ? startLoops : startLoops - (int) (reached / frames);
    }

    private void send(LineEvent.Type type)
    {
        LineListener[] all = listeners.toArray(new LineListener[0]);

        for (int i = 0; i < all.length; i++)
        {
            all[i].update(new LineEvent(this, type, position));
        }
    }
}
