// Stand-in for an audio device on machines that have none, used by the tests: a mixer that offers
// any number of silent Clip lines (SilentClip) for PCM data, and no other line.
package silentaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;

public class SilentMixer implements Mixer
{
    private static final int ANY = AudioSystem.NOT_SPECIFIED;

    // PCM of any rate, size and channel count, in both byte orders.
    static final DataLine.Info CLIP_INFO = new DataLine.Info(Clip.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true)}, ANY, ANY);

    private final Mixer.Info info = new Mixer.Info("Silent mixer", "tests", "Stand-in audio device that plays nothing", "1.0") {};
    private boolean open;

    public Mixer.Info getMixerInfo()
    {
        return info;
    }

    public boolean isLineSupported(Line.Info lineInfo)
    {
        return lineInfo.matches(CLIP_INFO);
    }

    public Line getLine(Line.Info lineInfo)
    {
        if (!isLineSupported(lineInfo))
        {
            throw new IllegalArgumentException("not supported: " + lineInfo);
        }

        return new SilentClip(CLIP_INFO);
    }

    public int getMaxLines(Line.Info lineInfo)
    {
        return isLineSupported(lineInfo) ? ANY : 0;
    }

    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] {CLIP_INFO};
    }

    public Line.Info[] getSourceLineInfo(Line.Info lineInfo)
    {
        return isLineSupported(lineInfo) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info lineInfo)
    {
        return new Line.Info[0];
    }

    // The rest is minimal: no line is tracked, none can be synchronized, the mixer has no control.

    public Line[] getSourceLines()
    {
        // The clips handed out by getLine are not listed here, unlike a real mixer, which returns
        // its open source lines.
        return new Line[0];
    }

    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync)
    {
        throw new IllegalArgumentException("no synchronization");
    }

    public void unsynchronize(Line[] lines)
    {
        throw new IllegalArgumentException("no synchronization");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
    {
        return false;
    }

    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    public void open()
    {
        open = true;
    }

    public void close()
    {
        open = false;
    }

    public boolean isOpen()
    {
        return open;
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

    /**
     * Listeners are dropped here, so none hears this mixer open or close, unlike a real Line,
     * which notifies them of such changes.
     */
    public void addLineListener(LineListener listener)
    {
    }

    public void removeLineListener(LineListener listener)
    {
    }
}
