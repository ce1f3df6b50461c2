package dranotix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.quavinor.BufBox;
import org.quavinor.DelayLine;
import org.quavinor.Err;
import org.quavinor.audio.player.Player;
import org.quavinor.io_tool;
import org.quavinor.semaphor;

/**
 * multiplexed stream scanner 
 */
public class MpegScan implements Runnable {
  
  /**
   * Stream which generates integer data 
   */
  private io_tool mpeg_stream;	       

  /**
   * Name for image display
   */
  private PlayerFrame.VideoPanel videoPanel;	

  /**
   * pointer to video decoder class
   */
  private MpegVideo video_decoder;


  /**
   * pointer to audio decoder
   */
  private Player audio_decoder;
  
  /**
   * semaphore controlling video decoder task 
   */
  private semaphor video_semaphor;	


  /**
   * semaphore controlling audio decoder task 
   */
  private semaphor audio_semaphor;	
  
  /**
   * status of audio decoder task
   */
  private boolean audio_started = false;	
  
  /**
   * status of video decoder task
   */
  private boolean video_started = false;	

  /**
   * scanner thread; null when the scanner is stopped
   */
  private volatile Thread ScanThread = null;   

  /**
   * Flag to keep video decoder from starting up if the audio decoder cannot keep
   * up.
   */
  private boolean decoding = false;

  // stream ids
  private static final int PACK_START_CODE = 0x000001BA;
  private static final int SYSTEM_HEADER_START_CODE = 0x000001BB;
  private static final int PACKET_START_CODE_PREFIX = 0x000001;
  private static final int ISO_11172_END_CODE = 0x000001B9;
  private static final int RESERVED_STREAM = 0xBC;
  private static final int PRIVATE_STREAM1 = 0xBD;
  private static final int PADDING_STREAM = 0xBE;
  private static final int PRIVATE_STREAM2 = 0xBF;

  private long scr = 0;
  private int mux_rate = 0;

  // system_header() fields
  private int rate_bound = 0;
  private int audio_bound = 0;
  private boolean fixed_flag;
  private boolean CSPS_flag;
  private boolean system_audio_lock_flag;
  private boolean system_video_lock_flag;
  private boolean video_bound;

  private DelayLine dl;

  /**
   * Reorder queue depth.
   */
  private final int delayLineCapacity = 40;

  /**
   * Initial length of the reorder queue.
   */
  private final int delayLineLength = 1;


  private long firstAudioPTS;
  private long firstVideoPTS;
  /**
   * Decoder lag in milliseconds.
   */
  private static final int netVideoDelay = 160;
  private long startTime;
  
  /**
   * Constructor, saves reference to video display device, mpeg stream, and
   * prepares instances of the audio and video decoders.
   */
  public MpegScan(PlayerFrame.VideoPanel videoPanel, InputStream s) {

    this.videoPanel = videoPanel;

    reset(s);
  }

   /**
    * Start decoding video.
    */
  public void startDecodingVideo()
  {
      decoding= true;
  }

  /**
   * Start playing both streams at once.
   */
  public void startPlaying() {
        // The clock is restarted right before audio playback so stream time lines up with audio
        // start.
        resetStartTime();
	audio_decoder.play();
    }

  /**
   * Get the start time derived from the first audio packet. Used for AV Sync.
   */
  public long getStartTime()
  {
	return startTime;
  }

  public void resetStartTime()
  {
      // getCurrentTime then reads firstAudioPTS-160 at this moment. If firstAudioPTS is 1000, it
      // reads 840. While it is still -1, it reads -161.
      startTime = System.currentTimeMillis() - (firstAudioPTS - netVideoDelay);
  }

  /**
   * Get the current time.
   */
  public long getCurrentTime()
  {
	return System.currentTimeMillis() - startTime;
  }

  /**
   * Resets the contents of the MpegScan object so that a new stream can be
   * played. 
   */
  public void reset (InputStream s) {

      // reset gives every new stream fresh semaphores, stream reader and decoders, and clears the
      // first-PTS markers.
      video_semaphor = new semaphor();    //stop video
      audio_semaphor = new semaphor();    //stop audio
      mpeg_stream = new io_tool(s);
	
      video_decoder = new MpegVideo(videoPanel, mpeg_stream);
      audio_decoder = new Player(mpeg_stream);

      video_started = false;
      audio_started = false;

      firstAudioPTS = -1;
      firstVideoPTS = -1;

      dl = new DelayLine(delayLineCapacity, delayLineLength);
  }
  

  public void start() {
    ScanThread = new Thread(this, "Scan");
    ScanThread.start();
  }
  

  synchronized public void stop() {
    video_semaphor.stop();
    video_decoder.stop();
    
    audio_semaphor.stop();
    audio_decoder.stop();
    
    // Clearing ScanThread is what ends the loops in run and Parse_pack. join then waits for the
    // scanner to finish its current packet.
    Thread moribund = ScanThread;
    ScanThread = null;
    
    try {
      moribund.join();
    } catch (InterruptedException ex) {
      System.out.println("strange---interrupted");
    }

    video_decoder = null;
    audio_decoder = null;


  }
  
  public void run() {
    Thread thisThread = Thread.currentThread();
    int wert;
    
    try {
      mpeg_stream.next_start_code();
      resetStartTime(); // Good time as any to reset this.
      
      // Without a pack start code the input is treated as a bare video stream.
      if (!mpeg_stream.next_bits(PACK_START_CODE, 32)) {
	// not a system stream: hand the stream straight to the video decoder
	mpeg_stream.setSemaphor(video_semaphor);
	video_decoder.start();
	video_semaphor.toggle1(); // in case they didn't
	video_semaphor.toggle1(); // toggle enough times
	return;
      }
      
      // Parse_pack returns true only when the next pack start code is waiting, and leaves that
      // code unread for the next call.
      while (thisThread == ScanThread && Parse_pack())
	;     // parse all streams
      
      if (thisThread != ScanThread)
	System.out.println("Scanner stopped--I'm outa here.  Thankyouverymuch."); 
      else if (mpeg_stream.next_bits(ISO_11172_END_CODE, 32))
	System.out.println("ISO_11172_END_CODE found"); 
      else {
	wert = mpeg_stream.get_bits(32);
	System.out.println("ISO_11172_END_CODE missing(0x" + Integer.toHexString(wert) + ")");
      }
    } catch(InterruptedException ex) {
      System.out.println ("MpegScan::run(): Interrupted Exception caught in MpegScan " + ex);
    }
  }
  
  private boolean Parse_pack() throws InterruptedException {
    mpeg_stream.skip_bits(32);   // skip pack start code
    // Pack headers carry the bits 0010 before the clock reference.
    if (mpeg_stream.get_bits(4) != 2) {
      Err.Msg = "synchronization error in pack";
      return false;
    }
    
    // The 33-bit clock reference is split 3/15/15 by marker bits that are skipped.
    scr = (long) mpeg_stream.get_bits(3) << 30; // system_clock_reference_base
    mpeg_stream.skip_bits(1);              
    scr |= mpeg_stream.get_bits(15) << 15;
    mpeg_stream.skip_bits(1);
    scr |= mpeg_stream.get_bits(15);
    mpeg_stream.get_bits(2);
    mux_rate = mpeg_stream.get_bits(22);   
    mpeg_stream.skip_bits(1);              // marker_bit
    
    // this is the system clock count in msecs
    scr = scr > 0 ? scr / 90 : -1;
    // mux_rate counts units of 50 bytes/s, so 100 means 5000 bytes/s.
    mux_rate *=  50; // in bytes/sec
    
    if (mpeg_stream.next_bits(SYSTEM_HEADER_START_CODE, 32)) {
      Parse_system_header();                     
    }
    while (ScanThread != null) {
      if (mpeg_stream.is_eof() || mpeg_stream.next_bits(ISO_11172_END_CODE, 32))
	return false;
      if (mpeg_stream.next_bits(PACK_START_CODE, 32))
	return true; // =) next pack
      Parse_packet();
    }
    return false;
  }
  
  private void Parse_system_header() throws InterruptedException {
    mpeg_stream.skip_bits(32);   // skip system header start code
    // Skips header_length (16 bits) and a marker bit.
    mpeg_stream.skip_bits(17);
    rate_bound = mpeg_stream.get_bits(22);
    mpeg_stream.skip_bits(1);
    audio_bound = mpeg_stream.get_bits(6);
    fixed_flag = mpeg_stream.get_bits(1) == 1;
    CSPS_flag = mpeg_stream.get_bits(1) == 1;
    system_audio_lock_flag = mpeg_stream.get_bits(1) == 1;
    system_video_lock_flag = mpeg_stream.get_bits(1) == 1;
    mpeg_stream.skip_bits(1);
    // True only when the 5-bit field equals exactly 1.
    video_bound = mpeg_stream.get_bits(5) == 1;
    // After the reserved byte, each stream entry starting with a 1 bit is skipped as 24 bits.
    mpeg_stream.skip_bits(8); // reserved_byte
    
    // skip stream info i don't care about
    while (mpeg_stream.next_bits(1, 1))
      mpeg_stream.skip_bits(24);
  }
  
  private void Parse_packet() throws InterruptedException {
    boolean skip_bits = true;
    int stream_id, packet_length;
    long presentation_time_stamp = -1;
    long decoding_time_stamp = -1;
    
    // On mismatch the 24 bits are already consumed, and Parse_pack's loop resumes from there.
    if (mpeg_stream.get_bits(24) != PACKET_START_CODE_PREFIX) {
      Err.Msg = "synchronization error in packet(!)";
      return;
    }
    
    stream_id = mpeg_stream.get_bits(8);
    packet_length = mpeg_stream.get_bits(16);
    
    if (stream_id != PRIVATE_STREAM2) {
      // packet_length counts bytes after the length field, so each 0xFF stuffing byte is
      // subtracted.
      while(mpeg_stream.next_bits(0xff, 8)) {
	mpeg_stream.skip_bits(8);
	packet_length--;
      }
      
      // A 01 prefix marks 2 bytes of buffer scale and size.
      if (mpeg_stream.next_bits(1, 2)) {
	mpeg_stream.skip_bits(16); // skip buffer scale & buffer size
	packet_length -= 2;
      }
      
      // 0010 means PTS only (5 bytes) and 0011 means PTS plus DTS (10 bytes). Otherwise the byte
      // must be 0x0F, meaning no stamps, or the process exits with status 10.
      if (mpeg_stream.next_bits(2, 4)) {
	mpeg_stream.skip_bits(4); // skip flag
	presentation_time_stamp = (long) mpeg_stream.get_bits(3) << 30;
	mpeg_stream.skip_bits(1);
	presentation_time_stamp |= mpeg_stream.get_bits(15) << 15;
	mpeg_stream.skip_bits(1);
	presentation_time_stamp |= mpeg_stream.get_bits(15);
	mpeg_stream.skip_bits(1);
	packet_length -= 5;
      }
      else if (mpeg_stream.next_bits(3, 4)) {
	mpeg_stream.skip_bits(4); // skip flag
	presentation_time_stamp = (long) mpeg_stream.get_bits(3) << 30;
	mpeg_stream.skip_bits(1);
	presentation_time_stamp |= mpeg_stream.get_bits(15) << 15;
	mpeg_stream.skip_bits(1);
	presentation_time_stamp |= mpeg_stream.get_bits(15);
	// Skips a marker bit plus the 4-bit prefix of the DTS.
	mpeg_stream.skip_bits(5); // skip flag
	decoding_time_stamp = (long) mpeg_stream.get_bits(3) << 30;
	mpeg_stream.skip_bits(1);
	decoding_time_stamp |= mpeg_stream.get_bits(15) << 15;
	mpeg_stream.skip_bits(1);
	decoding_time_stamp |= mpeg_stream.get_bits(15);
	mpeg_stream.skip_bits(1);
	packet_length -= 10;
      }
      else if (mpeg_stream.get_bits(8) != 0x0F) {
	System.out.println("synchronization error (3)");
	System.exit(10);
      }
      else {
	packet_length--;
      }
    }

    // A packet that goes negative here is dropped without skipping its payload.
    if (packet_length < 0) {
      Err.Msg = "invalid packet length in packet";
      return;
    }

    // 90 kHz ticks / 90 ==> milliseconds 
    decoding_time_stamp = decoding_time_stamp > 0 ? decoding_time_stamp / 90 : -1;
    // A stamp of 0 ticks is treated as absent, the same as a missing one.
    presentation_time_stamp = presentation_time_stamp > 0 ? presentation_time_stamp / 90 : -1;

    
    // Audio stream ids are 0xC0 to 0xDF.
    if ((stream_id & 0xE0) == 0xC0) { // audio
  	 skip_bits = false;
      // A packet without a PTS leaves the value -1, so the next audio packet is tried.
      if (firstAudioPTS == -1) firstAudioPTS = presentation_time_stamp;
      packet_length -= mpeg_stream.get_read_bytes();
      if (!audio_started) {
	audio_started = true;
	//starts at 0
	mpeg_stream.set_rest_bytes(0);
	mpeg_stream.setSemaphor(audio_semaphor);
	audio_decoder.start();
	audio_semaphor.waitStartup();
      }
      mpeg_stream.setSemaphor(audio_semaphor); //toggle audio with audio semaphor
      mpeg_stream.set_rest_bytes(packet_length);
      audio_semaphor.toggle1();

      // Video decoding is gated on the audio decoder reporting itself stoked.
      if(!decoding && audio_decoder.isStoked()) {
          //give video the command
          startDecodingVideo();
      }
    }
    else { // video
        // This is set by the first non-audio packet of any kind, including padding or private
        // streams.
        if (firstVideoPTS == -1) firstVideoPTS = presentation_time_stamp;
      switch (stream_id & 0xF0) {      
       case 0xF0:
	break;
      default:
	switch (stream_id) {
	case RESERVED_STREAM:
	case PADDING_STREAM:
	case PRIVATE_STREAM1:
	case PRIVATE_STREAM2:
	  break;
	  
	// Unknown ids return early, so their payload is not skipped here.
	default:      
	  Err.Msg = "unknown Stream: 0x" + Integer.toHexString(stream_id);
	  return;
	}
	break;
	
      case 0xE0: // video stream
		// copy video stream to separate inputstream
		skip_bits = false;
		// read may return fewer bytes than asked, so the loop repeats. A stream end inside the
		// packet exits the process.
		BufBox bb = dl.nextBufBox(packet_length);
		byte[] vbuf = bb.getPis().getBuf();
		int count = 0;
		try {
                    while (count < packet_length) {
                        int n = mpeg_stream.read(vbuf, count, packet_length - count);
                        if (n < 0) {
                            throw new EOFException("end of stream inside video packet");
                        }
                        count += n;
                    }
		} catch (IOException e) {
                    System.out.println("MpegScan: failed to read video stream: " + e.toString());
                    System.exit(-1);
		}
		bb.setPts(presentation_time_stamp);

		// put this video frame in the delay line.
		dl.stuff(bb);
                // Until startDecodingVideo runs, every buffered packet also calls incLength on the
                // delay line.
                if(!decoding) {
                    dl.incLength();
                }

		// if there is enough data, then let the video runner loose.
		if (dl.isFull()){

		    bb = dl.yank();

                    // The video decoder reads through mpeg_stream. It is pointed at the yanked
                    // packet only for this toggle, then restored so scanning continues on the
                    // multiplex.
                    InputStream is = mpeg_stream.getStream();
                    if (!video_started) {
                        video_started = true;
                        //starts at 0
                        mpeg_stream.set_rest_bytes(0);
                        mpeg_stream.setSemaphor(video_semaphor);
                        video_decoder.start();
                        video_semaphor.waitStartup();
                    }
                    mpeg_stream.setSemaphor(video_semaphor);
                    // The PTS comes from the yanked packet, which is not the one just read.
                    mpeg_stream.setPts(bb.getPts());
                    mpeg_stream.set_rest_bytes(bb.getPis().available());
                    mpeg_stream.setStream(bb.getPis());
                    video_semaphor.toggle1();
                    mpeg_stream.setStream(is);
	    }
      }
    }

    // Only streams that were not handed to a decoder have their payload skipped.
    if (skip_bits)
      mpeg_stream.skip(packet_length);
  }
}
