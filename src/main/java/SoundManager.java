/*
 * Plays sounds through MMAPI players on one channel, driven by a small command queue. initialize
 * must run first: until it sets enabled, loading, queuing and update all return at once. loadSound
 * stores each sound's bytes and content-type id by index. queuePlay and stopSound only append
 * commands, and update later drains the whole queue in order. While doing so it creates, starts,
 * pauses, resumes or closes the player and records its state, sound, priority, tag and loop count
 * in shared static arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundManager implements Runnable
{
    private static byte[][] soundData;
    private static int soundCount;
    private static int[] contentTypeIds;
    
    private static Player[] players;
    private static int[] playingSound;
    private static int[] playPriority;
    /**
     * Per-channel state: 0 after releasePlayer, 1 once prepared or when a started player is found
     * no longer running, 2 while started, 3 while paused by a type 5 event.
     */
    private static int[] playState;
    private static int[] playTag;
    private static int[] loopCounts;
    /**
     * Holds seven five-int entries per channel in one flat array; entry p of channel c starts at
     * c*35 + p*5, and queueHead and queueCount turn each block into a circular buffer.
     */
    private static int[] eventQueue;
    private static int[] queueHead;
    private static int[] queueCount;
    private static int[] eventBuffer;
    
    private static int volume;
    private static boolean enabled;
    private static int activeIndex = -1;
    
    private static final int channelCount = 1;
    private static short[] adpcmIndexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static short[] adpcmStepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /**
     * Brings a slot into 0..6 by steps of 7. Since head is at most 6 and count at most 7,
     * head+count is at most 13 and tail-i-1 is at least -7, so one step is enough. For example, 9
     * becomes 2 and -1 becomes 6.
     */
    private static final int wrapIndex(int index)
    {
        for (; index >= channelCount * 7; index -= channelCount * 7)
        {
        }

        for (; index < 0; index += channelCount * 7)
        {
        }

        return index;
    }

    // Each queue entry holds five ints: type, sound id, priority, tag, loop count.
    private static void enqueueEvent(int channel, int type, int soundId, int priority, int tag, int loopCount)
    {
        if (!enabled)
        {
            return;
        }

        // The new entry goes right after the newest pending one: with head 5 and count 3, the tail
        // is wrapIndex(8) = 1.
        int head = queueHead[channel];
        int count = queueCount[channel];
        int tail = wrapIndex(head + count);

        // Scans pending entries from newest to oldest. Same-type entries are blanked, so only the
        // latest stop survives. A pending play of priority 5 is blanked by a new priority 3, while
        // one of priority 2 stays queued beside it.
        for (int i = 0; i < count; i++)
        {
            int pos = wrapIndex(tail - i - 1);
            int offset = channel * 7 * 5 + pos * 5;

            // Drop pending events of the same type; play/prepare events only when not outranked.
            if (eventQueue[offset] == type && (type != 3 && type != 1 || eventQueue[offset + 2] >= priority))
            {
                // A blanked entry keeps its slot and its count; update still dequeues it, with
                // type 0, which no case handles.
                eventQueue[offset] = 0;
            }
        }

        int writeOffset = channel * 7 * 5 + tail * 5;
        eventQueue[writeOffset] = type;
        eventQueue[writeOffset + 1] = soundId;
        eventQueue[writeOffset + 2] = priority;
        eventQueue[writeOffset + 3] = tag;
        eventQueue[writeOffset + 4] = loopCount;

        // A full queue drops its oldest entry, the one the new event has just overwritten.
        if (count == 7)
        {
            queueHead[channel] = wrapIndex(head + 1);
        }
        else
        {
            queueCount[channel]++;
        }
    }

    private static void queueEvent(int channel, int type, int soundId, int priority, int tag, int loopCount)
    {
        enqueueEvent(channel, type, soundId, priority, tag, loopCount);
    }

    private static void dequeueEvent(int channel, int[] buffer)
    {
        // The count is stored before removal, so 0 means empty; in that case the first five ints
        // still hold the previous entry and must not be used.
        buffer[5] = queueCount[channel];

        if (queueCount[channel] > 0)
        {
            int offset = channel * 7 * 5 + queueHead[channel] * 5;
            System.arraycopy(eventQueue, offset, buffer, 0, 5);
            queueHead[channel] = wrapIndex(queueHead[channel] + 1);
            queueCount[channel]--;
        }
    }

    static void initialize(int sounds)
    {
        players = new Player[channelCount];
        playingSound = new int[channelCount];
        playPriority = new int[channelCount];
        playState = new int[channelCount];
        playTag = new int[channelCount];
        loopCounts = new int[channelCount];
        eventQueue = new int[channelCount * 7 * 5];
        queueHead = new int[channelCount];
        queueCount = new int[channelCount];
        eventBuffer = new int[5 + 1];

        for (int i = 0; i < channelCount; i++)
        {
            playingSound[i] = -1;
            queueHead[i] = 0;
            queueCount[i] = 0;
        }

        // There are 32 fixed slots, so a sound index must be 0 to 31; loadSound with a larger
        // index throws ArrayIndexOutOfBoundsException once it has data to store.
        soundCount = 32;
        soundData = new byte[soundCount][];
        contentTypeIds = new int[soundCount];
        volume = 100;
        enabled = true;
    }

    static void loadSound(String path, int index, boolean isMusic)
    {
        if (!enabled)
        {
            return;
        }

        if (index < 0)
        {
            return;
        }

        GameCanvas.loadFile(path);

        byte[] data = GameCanvas.readChunk(index);

        int contentTypeId = GameCanvas.lastByte;

        if (!enabled)
        {
            return;
        }

        if ((data != null) && (data.length > 0))
        {
            soundData[index] = data;
            contentTypeIds[index] = contentTypeId;
        }
    }

    static boolean hasSound(int soundId)
    {
        // Expects a non-negative id; an id past 31 returns false instead of throwing.
        return (soundData != null && soundId < soundData.length && soundData[soundId] != null);
    }

    static void queuePlay(int channel, int soundId, int loopCount, int tag, int priority)
    {
        // Negative ids and tag 0 are dropped; the event always goes to channel 0, the only
        // channel.
        if (soundId < 0 || tag == 0)
        {
            return;
        }

        queueEvent(0, 3, soundId, priority, tag, loopCount);
    }

    static final void stopSound(int channel)
    {
        queueEvent(0, 4, -1, -1, -1, -1);
    }

    private static void prepareSound(int channel, int soundId, int priority) throws IOException, MediaException
    {
        // A started sound keeps the channel against a larger priority value: while playing at 2, a
        // request at 5 is ignored and one at 1 or 2 replaces it.
        if (playState[channel] == 2 && playPriority[channel] < priority)
        {
            return;
        }

        // Requesting the sound that is already prepared or running changes nothing, so a repeated
        // play does not restart it.
        if (playingSound[channel] == soundId && playState[channel] != 0)
        {
            return;
        }

        releasePlayer(channel);

        if (players[channel] == null)
        {
            if (soundData[soundId] == null)
            {
                return;
            }

            players[channel] = Manager.createPlayer(
                new ByteArrayInputStream(soundData[soundId]),
                GameCanvas.getUtf8String(contentTypeIds[soundId]));
        }

        if (players[channel] == null)
        {
            return;
        }

        // Realizing and then prefetching loads the media here, so start in update does not wait
        // for it.
        players[channel].realize();
        players[channel].prefetch();
        playState[channel] = 1;
        playingSound[channel] = soundId;
    }

    static void setVolume(int vol)
    {
        if (!enabled)
        {
            return;
        }

        volume = vol;

        try
        {
            for (int i = 0; i < channelCount; i++)
            {
                if (enabled && players[i] != null)
                {
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    static void update()
    {
        if (!enabled)
        {
            return;
        }

        for (int i = 0; i < channelCount; i++)
        {
            dequeueEvent(i, eventBuffer);

            if (eventBuffer[5] <= 0)
            {
                continue;
            }

            // A player that was started but is no longer running, such as a finished sound, drops
            // back to 1, so the priority check in prepareSound stops blocking other sounds.
            if (playState[i] == 2)
            {
                int playing = 0;

                try
                {
                    if (enabled && i < channelCount && players[i] != null)
                    {
                        if (players[i].getState() == Player.STARTED)
                        {
                            playing = 1;
                        }
                    }
                }
                catch (Exception ex)
                {
                    playing = 0;
                }

                if (playing == 0)
                {
                    playState[i] = 1;
                }
            }

            // Each pass handles the buffered entry and then dequeues the next, so one update runs
            // every queued event in order, and the caught exceptions never stop the rest.
            while (eventBuffer[5] > 0)
            {
                try
                {
                    switch (eventBuffer[0])
                    {
                        case 1:
                            prepareSound(i, eventBuffer[1], eventBuffer[2]);
                            break;

                        case 2:
                            releasePlayer(i);
                            break;

                        case 3:
                            prepareSound(i, eventBuffer[1], eventBuffer[2]);

                            // Start happens only if prepareSound left a prepared player; if it
                            // kept a running sound or found no data, the event ends here.
                            if (playState[i] == 1 && (players[i] != null))
                            {
                                // MMAPI rejects a loop count of 0, so 0 here becomes -1, endless
                                // looping; any other value is passed on.
                                switch (eventBuffer[4])
                                {
                                    case 0:
                                        players[i].setLoopCount(-1);
                                        break;

                                    default:
                                        players[i].setLoopCount(eventBuffer[4]);
                                        break;
                                }

                                players[i].start();
                                playState[i] = 2;
                                playTag[i] = eventBuffer[3];
                                loopCounts[i] = eventBuffer[4];
                                playPriority[i] = eventBuffer[2];
                                playingSound[i] = eventBuffer[1];
                            }
                            break;

                        // Stop also releases the player and leaves state 0, so a later play builds
                        // a new player from the bytes.
                        case 4:
                            if (players[i] != null)
                            {
                                players[i].stop();
                                playState[i] = 1;
                                releasePlayer(i);
                            }
                            break;

                        case 5:
                            if (playState[i] == 2 && (players[i] != null))
                            {
                                players[i].stop();
                                playState[i] = 3;
                            }
                            break;

                        case 6:
                            if (playState[i] == 3 && (players[i] != null))
                            {
                                players[i].start();
                                playState[i] = 2;
                            }
                            break;
                    }
                }
                catch (Exception ex)
                {
                }

                dequeueEvent(i, eventBuffer);
            }
        }
    }

    public final void run()
    {
    }

    private static void releasePlayer(int channel) throws MediaException
    {
        if (!enabled)
        {
            return;
        }

        if (players[channel] != null)
        {
            players[channel].stop();
            players[channel].deallocate();
            players[channel].close();
            players[channel] = null;
        }

        // State and sound id are reset even when there is no player, so the next prepareSound
        // always builds a new player.
        playState[channel] = 0;
        playingSound[channel] = -1;
    }
}
