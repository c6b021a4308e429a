package alvavik;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JProgressBar;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;

/**
 * DictatesMp3Player plays the mp3 dictate.
 */
public class DictatesMp3Player implements DictatesMp3PlayerInterface {

    private Bitstream bitStream;
    private AudioDevice audioDevice;
    private Decoder decoder;
    private boolean stopped = false;
    /**
     * Only ever set to true, in close(). After any close, stop() no longer calls close and
     * complete stays false.
     */
    private boolean closed;
    private boolean complete;
    /**
     * Set when decoding ends early or reaches end of file, and never cleared in this class.
     */
    private boolean finished = false;
    private int frameIndexCurrent;
    /**
     * Bounds of the last requested interval; a negative final means up to the last frame.
     */
    private int frameStart = 0, frameFinal = -1;
    private String filePath;
    private URL urlToStreamFrom;
    /**
     * True only while repeat runs more than one pass, so a stop ends the remaining passes.
     */
    private boolean repeated = false;
    private JProgressBar progressBar;

    /**
     * DictatesMp3Player from files.
     */
    public DictatesMp3Player(String filePath) {
        this.filePath = filePath;
    }

    /**
     * DictatesMp3Player from streams.
     */
    public DictatesMp3Player(URL urlToStreamFrom) {
        this.urlToStreamFrom = urlToStreamFrom;
    }

    public int getFrameStart() {
        return frameStart;
    }

    public int getFrameFinal() {
        return frameFinal;
    }

    public void setProgressBar(JProgressBar bar) {
        progressBar = bar;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean value) {
        stopped = value;
    }

    /**
     * Indicates if decoding of frames ended before the final frame was reached.
     *
     * @return true if decoding ended early.
     */
    public boolean isFinished() {
        // Also true after playing to the end of file, and it stays true for later plays.
        return finished;
    }

    /**
     * Plays the mp3 from the beginning.
     */
    @Override
    public boolean play() throws JavaLayerException {
        return play(0);
    }

    /**
     * Plays the mp3 from an index to its end.
     *
     * @param frameIndexStart start index of mp3 frame play
     * @return always true.
     */
    @Override
    public boolean play(int frameIndexStart) throws JavaLayerException {
        return play(frameIndexStart, -1);
    }

    /**
     * The intervals [frameIndexStart,frameIndexFinal) are played.
     *
     * @param frameIndexStart start playing -inclusive
     * @param frameIndexFinal end playing - exclusive
     * @return always true.
     */
    @Override
    public boolean play(int frameIndexStart, int frameIndexFinal) throws JavaLayerException {

        frameStart = frameIndexStart;
        frameFinal = frameIndexFinal;

        // During a multi-pass repeat, once playback is stopped each remaining pass returns here
        // without opening a stream.
        if (repeated && stopped) {
            return true;
        }

        try {
            // A new stream is opened on every call, so each pass starts counting frames from 0.
            bitStream = new Bitstream(getAudioInputStream());
        } catch (IOException e) {
            // Nothing is played from a stream that could not be opened.
            throw new JavaLayerException("Could not open the dictate", e);
        }

        // A fresh device and decoder are created on each call, and both are released by close() at
        // the end.
        audioDevice = FactoryRegistry.systemRegistry().createAudioDevice();
        decoder = new Decoder();
        audioDevice.open(decoder);
        stopped = false;

        try {
            //skip frames to start on position
            frameIndexCurrent = 0;
            // Skipped frames are not decoded. The result of skipFrame is ignored, so a start past
            // the end only counts up.
            while (frameIndexCurrent < frameIndexStart) {
                skipFrame();
                frameIndexCurrent++;
            }

            // A negative final index means play until the stream runs out.
            if (frameIndexFinal < 0) {
                frameIndexFinal = Integer.MAX_VALUE;
            }

            //decode frames until the final index is reached
            while (frameIndexCurrent < frameIndexFinal) {
                // False means end of file or a stop from another thread; stop() then closes the
                // device.
                if (!decodeFrame()) {
                    finished = true;
                    //no more frames or playing was stopped
                    stop();
                    break;
                } else {
                    frameIndexCurrent++;
                    // progressBar must be set before play, otherwise the first decoded frame
                    // throws. After a stop the bar goes back to the start index.
                    if (stopped) {
                        progressBar.setValue(frameIndexStart);
                    } else {
                        progressBar.setValue(frameIndexCurrent);
                    }
                }
            }
        } catch (JavaLayerException ex) {
            // A failed frame releases the device and the stream before the failure is passed on.
            close();
            throw ex;
        }

        // audioDevice is null here when stop() or close() has already run.
        if (audioDevice != null) {
            audioDevice.flush();
            // Locks on the same monitor as the write in decodeFrame, so close cannot remove the
            // device in the middle of a write.
            synchronized (this) {
                complete = (!closed);
                close();
                return true;
            }
        }

        return true;
    }

    /**
     * "The intervals [0, Integer.MAX_VALUE)" are played "numOfRepeat" times.
     *
     * @param numOfRepeat repeat times
     */
    @Override
    public void repeat(int numOfRepeat) {
        repeat(0, -1, numOfRepeat);
    }

    /**
     * Repeats playing the interval of frames from the index "frameIndexStart"
     * (including it) to the index "frameIndexFinal" (excluding it) in number of
     * times defined by the variable "numOfRepeat".
     */
    @Override
    public void repeat(int frameIndexStart, int frameIndexFinal, int numOfRepeat) {
        // Clears an earlier stop so a new repeat plays; a count of zero or less plays nothing.
        stopped = false;
        if (numOfRepeat > 1) {
            repeated = true;
        }

        for (int i = 0; i < numOfRepeat; i++) {
            try {
                play(frameIndexStart, frameIndexFinal);
            } catch (JavaLayerException ex) {
                ex.printStackTrace();
            }
        }
        // Reset so that later single plays are not skipped by the repeat stop rule.
        repeated = false;
    }
    /**
     * Stops playback.
     */
    @Override
    public void stop() {
        if (!stopped) {
            if (!closed) {
                this.close();
            }
            stopped = true;
        }
    }

    /**
     * Skiping through frames.
     *
     * @return true if a frame was successfully skipped, false if there are no
     * more frames to skip.
     */
    protected boolean skipFrame() throws JavaLayerException {
        boolean returnValue = false;
        Header header = bitStream.readFrame();
        if (header != null) {
            bitStream.closeFrame();
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Decoding a single frame.
     *
     * @return true if a frame was decoded, false if playing is stopped or there
     * are no more frames to decode.
     */
    protected synchronized boolean decodeFrame() throws JavaLayerException {
        boolean returnValue = false;

        if (stopped) {
            return false;
        }

        try {
            // With no open device nothing is read and false is returned.
            if (audioDevice != null) {
                Header header = bitStream.readFrame();
                if (header != null) {
                    SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitStream);
                    synchronized (this) {
                        // The frame is read, decoded and written under the lock, so close() from
                        // another thread waits until the frame is done.
                        if (audioDevice != null) {
                            audioDevice.write(output.getBuffer(), 0,
                                    output.getBufferLength());
                        }
                    }
                    bitStream.closeFrame();
                    returnValue = true;

                } else {
                    System.err.println("End of file");
                    returnValue = false;
                }
            }
            return returnValue;

        } catch (RuntimeException ex) {
            // Decoder runtime failures are wrapped, so callers only handle JavaLayerException.
            throw new JavaLayerException("Exception decoding audio frame", ex);
        }
    }

    /**
     * Closes the audio device and the bitstream.
     */
    public synchronized void close() {
        // Does nothing when no device is open, so a second call has no effect.
        if (audioDevice != null) {
            closed = true;
            audioDevice.close();
            audioDevice = null;
            try {
                bitStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the input stream from the file or the URL given to the constructor.
     */
    private InputStream getAudioInputStream() throws IOException {

        // A file path takes precedence over a URL; with neither, null is passed on to Bitstream.
        if (filePath != null) {
            return new FileInputStream(filePath);
        } else if (urlToStreamFrom != null) {
            return urlToStreamFrom.openStream();
        } else {
            return null;
        }
    }
}
