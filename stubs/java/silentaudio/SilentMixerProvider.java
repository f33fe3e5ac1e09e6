// Stand-in for an audio device on machines that have none, used by the tests: gives Java Sound one
// silent mixer, so that AudioSystem.getLine finds Clip lines (see SilentMixer and SilentClip).
package silentaudio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider
{
    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    public Mixer getMixer(Mixer.Info info)
    {
        if (info != null && !info.equals(MIXER.getMixerInfo()))
        {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }

        return MIXER;
    }
}
