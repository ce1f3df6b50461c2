/*
 * Decodes an MPEG-1 video stream on a thread of its own. run() walks the start codes:
 * sequenceHeader() sets the coded size, the quantizer matrices and the picture rate, and picture()
 * decodes each slice's macroblocks into one of four planar buffers. Each macroblock passes through
 * decode() on the Vlc tables, then dequantize() and a floating-point idct(), and in P and B
 * pictures it first gets half-pel motion compensation from the past and future buffers. store()
 * writes each macroblock, and handOver() waits on the scanner's clock and passes the finished
 * buffer to the panel. Pictures are skipped until a sequence header has set width.
 */
package dranotix;

import java.util.Arrays;

import org.quavinor.io_tool;
import org.quavinor.semaphor;

/**
 * MPEG-1 video decoder (ISO 11172-2): reads the video stream through the io_tool in a thread of
 * its own and hands each picture, in decoding order, to the video panel when its time comes.
 */
public class MpegVideo implements Runnable {
  private static final int PICTURE_START_CODE = 0x100;
  private static final int SLICE_START_CODE_MIN = 0x101;
  private static final int SLICE_START_CODE_MAX = 0x1AF;
  private static final int SEQUENCE_HEADER_CODE = 0x1B3;
  /**
   * The 3-bit picture type read in picture(); any other value makes picture() return without
   * decoding.
   */
  private static final int I_TYPE = 1, P_TYPE = 2, B_TYPE = 3;

  // macroblock_type flags
  private static final int QUANT = 16, FORWARD = 8, BACKWARD = 4, PATTERN = 2, INTRA = 1;

  /**
   * Indexed by the 4-bit rate code; codes past the last entry fall back to entry 0. Used as
   * pictures per second for spacing pictures without a time stamp, and passed to the panel.
   */
  private static final int[] PICTURE_RATES = { 25, 24, 24, 25, 30, 30, 50, 60, 60 };

  /**
   * ZIGZAG[i] is the raster index (row * 8 + column) of the i-th coefficient in stream order; e.g.
   * ZIGZAG[2] = 8, the first sample of the second row.
   */
  private static final int[] ZIGZAG = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
    12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
    35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
    58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };

  /**
   * In raster order; each sequence header copies it into intraMatrix unless it loads its own.
   */
  private static final int[] DEFAULT_INTRA_MATRIX = {
    8, 16, 19, 22, 26, 27, 29, 34, 16, 16, 22, 24, 27, 29, 34, 37,
    19, 22, 26, 27, 29, 34, 34, 38, 22, 22, 26, 27, 29, 34, 37, 40,
    22, 26, 27, 29, 32, 35, 40, 48, 26, 27, 29, 32, 35, 40, 48, 58,
    26, 27, 29, 34, 38, 46, 56, 69, 27, 29, 35, 38, 46, 56, 69, 83 };

  // Variable length codes, "code=value"; the values of the macroblock types are the flags above.
  private static final Vlc ADDRESS_INCREMENT = new Vlc("1=1 011=2 010=3 0011=4 0010=5 00011=6 00010=7"
      + " 0000111=8 0000110=9 00001011=10 00001010=11 00001001=12 00001000=13 00000111=14 00000110=15"
      + " 0000010111=16 0000010110=17 0000010101=18 0000010100=19 0000010011=20 0000010010=21"
      + " 00000100011=22 00000100010=23 00000100001=24 00000100000=25 00000011111=26 00000011110=27"
      + " 00000011101=28 00000011100=29 00000011011=30 00000011010=31 00000011001=32 00000011000=33"
      + " 00000001111=34 00000001000=35");
  /**
   * slice() skips STUFFING and adds 33 for each ESCAPE, so an escape followed by code "1" gives an
   * increment of 33 + 1 = 34.
   */
  private static final int STUFFING = 34, ESCAPE = 35;

  /**
   * Indexed by pictureType, so entry 0 is unused; e.g. in a P picture "1" yields 10 = FORWARD |
   * PATTERN and "00010" yields 26 = QUANT | FORWARD | PATTERN.
   */
  private static final Vlc[] MACROBLOCK_TYPE = { null,
    new Vlc("1=1 01=17"),
    new Vlc("1=10 01=2 001=8 00011=1 00010=26 00001=18 000001=17"),
    new Vlc("10=12 11=14 010=4 011=6 0010=8 0011=10 00011=1 00010=30 000011=26 000010=22 000001=17") };

  /**
   * Bit 32 >> b of the value marks block b as coded: 60 (binary 111100) codes the four luminance
   * blocks, 1 codes only block 5.
   */
  private static final Vlc CODED_BLOCK_PATTERN = new Vlc("111=60 1101=4 1100=8 1011=16 1010=32"
      + " 10011=12 10010=48 10001=20 10000=40 01111=28 01110=44 01101=52 01100=56 01011=1 01010=61"
      + " 01001=2 01000=62 001111=24 001110=36 001101=3 001100=63 0010111=5 0010110=9 0010101=17"
      + " 0010100=33 0010011=6 0010010=10 0010001=18 0010000=34 00011111=7 00011110=11 00011101=19"
      + " 00011100=35 00011011=13 00011010=49 00011001=21 00011000=41 00010111=14 00010110=50"
      + " 00010101=22 00010100=42 00010011=15 00010010=51 00010001=23 00010000=43 00001111=25"
      + " 00001110=37 00001101=26 00001100=38 00001011=29 00001010=45 00001001=53 00001000=57"
      + " 00000111=30 00000110=46 00000101=54 00000100=58 000000111=31 000000110=47 000000101=55"
      + " 000000100=59 000000011=27 000000010=39");

  /** motion codes without their sign bit: the value is the magnitude */
  private static final Vlc MOTION_CODE = new Vlc("1=0 01=1 001=2 0001=3 000011=4 0000101=5 0000100=6"
      + " 0000011=7 000001011=8 000001010=9 000001001=10 0000010001=11 0000010000=12 0000001111=13"
      + " 0000001110=14 0000001101=15 0000001100=16");

  /**
   * Entry 0 serves the four luminance blocks, entry 1 the two chroma blocks; the value is how many
   * differential bits follow.
   */
  private static final Vlc[] DC_SIZE = {
    new Vlc("100=0 00=1 01=2 101=3 110=4 1110=5 11110=6 111110=7 1111110=8"),
    new Vlc("00=0 01=1 10=2 110=3 1110=4 11110=5 111110=6 1111110=7 11111110=8") };

  /** DCT coefficients without their sign bit: the value is run * 256 + level */
  private static final int END_OF_BLOCK = -1, DCT_ESCAPE = -2;
  /**
   * E.g. "011=257" is run 1, level 1. END_OF_BLOCK and DCT_ESCAPE are negative, so they never
   * collide with a run-level value.
   */
  private static final Vlc DCT_COEFFICIENT = new Vlc("10=-1 000001=-2 11=1 011=257 0100=2 0101=513"
      + " 00101=3 00111=769 00110=1025 000110=258 000111=1281 000101=1537 000100=1793 0000110=4"
      + " 0000100=514 0000111=2049 0000101=2305 00100110=5 00100001=6 00100101=259 00100100=770"
      + " 00100111=2561 00100011=2817 00100010=3073 00100000=3329 0000001010=7 0000001100=260"
      + " 0000001011=515 0000001111=1026 0000001001=1282 0000001110=3585 0000001101=3841"
      + " 0000001000=4097 000000011101=8 000000011000=9 000000010011=10 000000010000=11"
      + " 000000011011=261 000000010100=516 000000011100=771 000000010010=1027 000000011110=1538"
      + " 000000010101=1794 000000010001=2050 000000011111=4353 000000011010=4609 000000011001=4865"
      + " 000000010111=5121 000000010110=5377 0000000011010=12 0000000011001=13 0000000011000=14"
      + " 0000000010111=15 0000000010110=262 0000000010101=263 0000000010100=517 0000000010011=772"
      + " 0000000010010=1283 0000000010001=2306 0000000010000=2562 0000000011111=5633"
      + " 0000000011110=5889 0000000011101=6145 0000000011100=6401 0000000011011=6657"
      + " 00000000011111=16 00000000011110=17 00000000011101=18 00000000011100=19 00000000011011=20"
      + " 00000000011010=21 00000000011001=22 00000000011000=23 00000000010111=24 00000000010110=25"
      + " 00000000010101=26 00000000010100=27 00000000010011=28 00000000010010=29 00000000010001=30"
      + " 00000000010000=31 000000000011000=32 000000000010111=33 000000000010110=34"
      + " 000000000010101=35 000000000010100=36 000000000010011=37 000000000010010=38"
      + " 000000000010001=39 000000000010000=40 000000000011111=264 000000000011110=265"
      + " 000000000011101=266 000000000011100=267 000000000011011=268 000000000011010=269"
      + " 000000000011001=270 0000000000010011=271 0000000000010010=272 0000000000010001=273"
      + " 0000000000010000=274 0000000000010100=1539 0000000000011010=2818 0000000000011001=3074"
      + " 0000000000011000=3330 0000000000010111=3586 0000000000010110=3842 0000000000010101=4098"
      + " 0000000000011111=6913 0000000000011110=7169 0000000000011101=7425 0000000000011100=7681"
      + " 0000000000011011=7937");

  /** IDCT_BASIS[x * 8 + u] = C(u) / 2 * cos((2x + 1) u pi / 16) */
  private static final double[] IDCT_BASIS = new double[64];
  static {
    // Both passes of idct() apply C(u) / 2, so a block holding only a DC of 1024 becomes 1024 *
    // (sqrt(0.5) / 2)^2 = 128 in every sample.
    for (int x = 0; x < 8; x++)
      for (int u = 0; u < 8; u++)
        IDCT_BASIS[x * 8 + u] = (u == 0 ? Math.sqrt(0.5) : 1) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16);
  }

  private final PlayerFrame.VideoPanel videoPanel;
  private final io_tool stream;
  /**
   * Taken from the stream in start() and signalled through buhBye0() when run() ends.
   */
  private semaphor sem;
  private Thread thread;
  /**
   * Volatile because stop() sets it from another thread while run() and handOver() read it.
   */
  private volatile boolean stopped;

  // sequence header
  private int width, height, mbWidth, mbHeight, o_w, o_h, Pic_rate = 25;
  /**
   * Both matrices hold weights in raster order and are reset on every sequence header.
   */
  private final int[] intraMatrix = new int[64];
  private final int[] nonIntraMatrix = new int[64];

  // pictures: [0] luminance, [1] Cr, [2] Cb
  private int[][] past, future, spare, bPicture, current;
  private int pictureType;
  private boolean fullPelForward, fullPelBackward;
  private int forwardFCode, backwardFCode;

  // slice and macroblock state
  private int quantizerScale, mbAddress;
  /**
   * One predictor per component: [0] luminance, [1] for block 4 and [2] for block 5; 1024 at slice
   * start and after any non-intra or skipped macroblock.
   */
  private final int[] dcPredictor = new int[3];
  private int forwardX, forwardY, backwardX, backwardY;
  /**
   * Directions of the last non-intra macroblock of a B picture, repeated by skippedMacroblock().
   */
  private boolean lastForward, lastBackward;
  /**
   * One macroblock: 256 luminance samples, 16 per row, then two 8x8 chroma blocks at 256 and 320;
   * it takes the prediction, then the added residual, before store().
   */
  private final int[] prediction = new int[384];
  /**
   * Filled only when a macroblock predicts in both directions, then averaged into prediction.
   */
  private final int[] backwardPrediction = new int[384];
  private final int[] block = new int[64];
  private final double[] idctRows = new double[64];

  // display timing
  private MpegScan scan;
  private int f_idx;
  private long lastReferencePts = -1;
  private long lastHandedOver;
  /**
   * The size last sent to setDimension(), so the panel is told only when it changes.
   */
  private int shownWidth, shownHeight;

  public MpegVideo(PlayerFrame.VideoPanel videoPanel, io_tool stream) {
    this.videoPanel = videoPanel;
    this.stream = stream;
  }

  public void start() {
    // Fetched here, before the thread runs, because run() signals it on exit.
    sem = stream.getSemaphor();
    thread = new Thread(this, "Video");
    thread.start();
  }

  public void stop() {
    stopped = true;
    if (thread != null)
      thread.interrupt();
  }

  public void run() {
    try {
      stream.next_start_code();
      while (!stopped && !stream.is_eof()) {
        // Reads all 32 bits of the start code; codes other than a sequence header or picture start
        // are passed over.
        int code = stream.get_bits(32);
        if (code == SEQUENCE_HEADER_CODE)
          sequenceHeader();
        else if (code == PICTURE_START_CODE)
          picture();
        stream.next_start_code();
      }
    } catch (InterruptedException e) {
    }
    // Reached whether the loop ends at end of stream, through stopped, or through the interruption
    // from stop().
    sem.buhBye0();
  }

  private void sequenceHeader() throws InterruptedException {
    int w = stream.get_bits(12);
    int h = stream.get_bits(12);
    stream.skip_bits(4); // pel_aspect_ratio
    int rate = stream.get_bits(4);
    // E.g. rate code 3 gives 25; rate code 12 falls back to entry 0.
    Pic_rate = PICTURE_RATES[rate < PICTURE_RATES.length ? rate : 0];
    stream.skip_bits(30); // bit_rate, marker_bit, vbv_buffer_size, constrained_parameters_flag
    for (int i = 0; i < 64; i++)
      intraMatrix[i] = DEFAULT_INTRA_MATRIX[i];
    // A load flag of 1 is followed by 64 eight-bit weights in zigzag order, stored in raster order
    // through ZIGZAG.
    if (stream.get_bits(1) == 1)
      for (int i = 0; i < 64; i++)
        intraMatrix[ZIGZAG[i]] = stream.get_bits(8);
    for (int i = 0; i < 64; i++)
      nonIntraMatrix[i] = 16;
    if (stream.get_bits(1) == 1)
      for (int i = 0; i < 64; i++)
        nonIntraMatrix[ZIGZAG[i]] = stream.get_bits(8);

    // The buffers, and with them the reference pictures, are only replaced when the coded size
    // changes.
    if (w != o_w || h != o_h) {
      o_w = w;
      o_h = h;
      // Rounds up to whole macroblocks: 352x240 gives 22x15 macroblocks and a 352x240 buffer,
      // while a width of 360 gives 23 and a buffer width of 368.
      mbWidth = (w + 15) / 16;
      mbHeight = (h + 15) / 16;
      width = mbWidth * 16;
      height = mbHeight * 16;
      past = newPicture();
      future = newPicture();
      spare = newPicture();
      bPicture = newPicture();
    }
  }

  private int[][] newPicture() {
    // Chroma planes are half size each way; luminance starts at 0, chroma at 128.
    int[][] picture = { new int[width * height], new int[width * height / 4], new int[width * height / 4] };
    Arrays.fill(picture[1], 128);
    Arrays.fill(picture[2], 128);
    return picture;
  }

  private void picture() throws InterruptedException {
    stream.skip_bits(10); // temporal_reference
    pictureType = stream.get_bits(3);
    stream.skip_bits(16); // vbv_delay
    if (pictureType == P_TYPE || pictureType == B_TYPE) {
      fullPelForward = stream.get_bits(1) == 1;
      forwardFCode = stream.get_bits(3);
    }
    if (pictureType == B_TYPE) {
      fullPelBackward = stream.get_bits(1) == 1;
      backwardFCode = stream.get_bits(3);
    }
    while (stream.get_bits(1) == 1)
      stream.skip_bits(8); // extra_information_picture
    // Read before the early return, so skipped pictures still take their time stamp.
    long pts = stream.getPts();
    if (width == 0 || pictureType < I_TYPE || pictureType > B_TYPE)
      return; // no sequence header yet, or a D picture

    // B pictures go to bPicture, which is never a prediction source.
    if (pictureType == B_TYPE)
      current = bPicture;
    else {
      int[][] oldest = past;
      past = future;
      future = spare;
      spare = oldest;
      current = future;
    }

    while (true) {
      stream.next_start_code();
      // show_bits only peeks, so a start code that ends the picture is left for run() to read.
      int code = stream.show_bits(32);
      if (code < SLICE_START_CODE_MIN || code > SLICE_START_CODE_MAX)
        break;
      stream.skip_bits(32);
      try {
        // The low byte is the slice's macroblock row, counted from 1: code 0x101 is row 1. A
        // damaged slice throws IllegalStateException; its macroblocks already stored remain, and
        // the rest keep the buffer's older contents.
        slice(code & 0xFF);
      } catch (IllegalStateException damaged) {
        // go on with the next slice
      }
    }
    handOver(pts);
  }

  private void slice(int verticalPosition) throws InterruptedException {
    quantizerScale = stream.get_bits(5);
    while (stream.get_bits(1) == 1)
      stream.skip_bits(8); // extra_information_slice
    // One before the row's first macroblock, so the first increment gives an absolute address: row
    // 3 with mbWidth 22 starts at 43, and an increment of 1 gives 44.
    mbAddress = (verticalPosition - 1) * mbWidth - 1;
    resetDcPredictors();
    forwardX = forwardY = backwardX = backwardY = 0;
    boolean first = true;
    do {
      int increment = 0;
      int code;
      // Codes of 34 (STUFFING) and 35 (ESCAPE) repeat the loop; any smaller code ends it.
      while ((code = decode(ADDRESS_INCREMENT)) >= STUFFING)
        if (code == ESCAPE)
          increment += 33;
      increment += code;
      if (mbAddress + increment >= mbWidth * mbHeight)
        throw new IllegalStateException("macroblock address past the picture");
      // Within a slice, an increment above 1 skips the macroblocks in between; before the first
      // one it only positions the address.
      if (!first)
        for (int i = 1; i < increment; i++)
          skippedMacroblock(mbAddress + i);
      first = false;
      mbAddress += increment;
      macroblock();
    } while (!stream.next_bits(0, 23));
  }

  private void resetDcPredictors() {
    dcPredictor[0] = dcPredictor[1] = dcPredictor[2] = 1024;
  }

  private void skippedMacroblock(int address) {
    resetDcPredictors();
    // In a P picture a skipped macroblock copies the co-located one from past with a zero vector;
    // otherwise it reuses the directions and vectors of the last non-intra macroblock.
    if (pictureType == P_TYPE) {
      forwardX = forwardY = 0;
      predict(address, true, false);
    } else
      predict(address, lastForward, lastBackward);
    store(address);
  }

  private void macroblock() throws InterruptedException {
    int type = decode(MACROBLOCK_TYPE[pictureType]);
    if ((type & QUANT) != 0)
      quantizerScale = stream.get_bits(5);
    if ((type & INTRA) != 0) {
      // Intra macroblocks reset the motion vector predictors and write the IDCT output directly,
      // without prediction.
      forwardX = forwardY = backwardX = backwardY = 0;
      for (int b = 0; b < 6; b++) {
        intraBlock(b);
        idct();
        for (int i = 0; i < 64; i++)
          prediction[blockOffset(b) + (i >> 3) * blockStride(b) + (i & 7)] = block[i];
      }
      store(mbAddress);
      return;
    }
    // Non-intra macroblocks reset the DC predictors, so the next intra macroblock starts from
    // 1024.
    resetDcPredictors();
    if ((type & FORWARD) != 0) {
      forwardX = motionVector(forwardFCode, forwardX);
      forwardY = motionVector(forwardFCode, forwardY);
    } else if (pictureType == P_TYPE)
      forwardX = forwardY = 0;
    if ((type & BACKWARD) != 0) {
      backwardX = motionVector(backwardFCode, backwardX);
      backwardY = motionVector(backwardFCode, backwardY);
    }
    if (pictureType == B_TYPE) {
      lastForward = (type & FORWARD) != 0;
      lastBackward = (type & BACKWARD) != 0;
    }
    // P pictures always predict forward from past; only B pictures use future, and one with both
    // flags averages the two.
    predict(mbAddress, pictureType == P_TYPE || lastForward, pictureType == B_TYPE && lastBackward);
    // Without PATTERN no residual follows and the prediction is stored as it is.
    int pattern = (type & PATTERN) != 0 ? decode(CODED_BLOCK_PATTERN) : 0;
    for (int b = 0; b < 6; b++)
      if ((pattern & (32 >> b)) != 0) {
        nonIntraBlock();
        idct();
        for (int i = 0; i < 64; i++)
          prediction[blockOffset(b) + (i >> 3) * blockStride(b) + (i & 7)] += block[i];
      }
    store(mbAddress);
  }

  /** where block b starts in the macroblock's prediction: luminance 16x16, then Cb and Cr 8x8 */
  private static int blockOffset(int b) {
    // Luminance blocks 0 to 3 start at 0, 8, 128 and 136 in the 16-wide area; e.g. block 3 is (3
    // >> 1) * 128 + (3 & 1) * 8 = 136.
    return b < 4 ? (b >> 1) * 128 + (b & 1) * 8 : b == 4 ? 256 : 320;
  }

  private static int blockStride(int b) {
    return b < 4 ? 16 : 8;
  }

  private int motionVector(int fCode, int predictor) throws InterruptedException {
    int code = decode(MOTION_CODE);
    // Code 0 keeps the predictor and reads no sign bit.
    if (code == 0)
      return predictor;
    boolean negative = stream.get_bits(1) == 1;
    int shift = Math.max(fCode - 1, 0);
    if (shift > 0)
      code = ((code - 1) << shift) + stream.get_bits(shift) + 1;
    int vector = predictor + (negative ? -code : code);
    // Results wrap into -range..range-1: with fCode 3 the range is 64, so predictor 60 plus 9
    // gives 69, which becomes 69 - 128 = -59.
    int range = 16 << shift;
    if (vector < -range)
      vector += 2 * range;
    else if (vector >= range)
      vector -= 2 * range;
    return vector;
  }

  private void predict(int address, boolean forward, boolean backward) {
    // Full-pel vectors are doubled to half pels before compensation; the bidirectional average
    // rounds up, so 100 and 101 give 101.
    int mbx = address % mbWidth, mby = address / mbWidth;
    if (forward)
      motionCompensate(past, mbx, mby, fullPelForward ? forwardX << 1 : forwardX,
          fullPelForward ? forwardY << 1 : forwardY, prediction);
    if (backward)
      motionCompensate(future, mbx, mby, fullPelBackward ? backwardX << 1 : backwardX,
          fullPelBackward ? backwardY << 1 : backwardY, forward ? backwardPrediction : prediction);
    if (forward && backward)
      for (int i = 0; i < 384; i++)
        prediction[i] = (prediction[i] + backwardPrediction[i] + 1) >> 1;
  }

  /** mx, my: the luminance vector in half pels */
  private void motionCompensate(int[][] reference, int mbx, int mby, int mx, int my, int[] into) {
    compensatePlane(reference[0], width, height, mbx * 16, mby * 16, mx, my, 16, into, 0);
    // Chroma vectors are the luminance ones divided by 2 with Java's truncation, still in half
    // pels of the chroma plane; reference[2] fills 256 and reference[1] fills 320, matching
    // store().
    compensatePlane(reference[2], width / 2, height / 2, mbx * 8, mby * 8, mx / 2, my / 2, 8, into, 256);
    compensatePlane(reference[1], width / 2, height / 2, mbx * 8, mby * 8, mx / 2, my / 2, 8, into, 320);
  }

  private static void compensatePlane(int[] plane, int w, int h, int x, int y, int mx, int my, int size,
      int[] into, int offset) {
    // The shift floors and the low bit gives the half pel: mx = -3 gives a whole offset of -2 plus
    // a half, i.e. -1.5.
    int x0 = x + (mx >> 1), y0 = y + (my >> 1);
    int halfX = mx & 1, halfY = my & 1;
    for (int j = 0; j < size; j++) {
      // Rows and columns are clamped to the plane, so vectors pointing outside repeat the border
      // samples.
      int row0 = Math.min(Math.max(y0 + j, 0), h - 1) * w;
      int row1 = Math.min(Math.max(y0 + j + halfY, 0), h - 1) * w;
      for (int i = 0; i < size; i++) {
        int c0 = Math.min(Math.max(x0 + i, 0), w - 1);
        int c1 = Math.min(Math.max(x0 + i + halfX, 0), w - 1);
        // With one half-pel bit set, one of row1/c1 equals row0/c0, so the two-sample average
        // reads along the half-pel axis.
        into[offset + j * size + i] = halfX + halfY == 0 ? plane[row0 + c0]
            : halfX + halfY == 1 ? (plane[row0 + c0] + plane[row1 + c1] + 1) >> 1
            : (plane[row0 + c0] + plane[row0 + c1] + plane[row1 + c0] + plane[row1 + c1] + 2) >> 2;
      }
    }
  }

  /** writes the macroblock's prediction, clamped to 0..255, into the current picture */
  private void store(int address) {
    int mbx = address % mbWidth, mby = address / mbWidth;
    for (int j = 0; j < 16; j++)
      for (int i = 0; i < 16; i++)
        current[0][(mby * 16 + j) * width + mbx * 16 + i] = clamp(prediction[j * 16 + i]);
    int chromaWidth = width / 2;
    for (int j = 0; j < 8; j++)
      for (int i = 0; i < 8; i++) {
        int at = (mby * 8 + j) * chromaWidth + mbx * 8 + i;
        current[2][at] = clamp(prediction[256 + j * 8 + i]);
        current[1][at] = clamp(prediction[320 + j * 8 + i]);
      }
  }

  private static int clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
  }

  private void intraBlock(int b) throws InterruptedException {
    Arrays.fill(block, 0);
    int size = decode(DC_SIZE[b < 4 ? 0 : 1]);
    int differential = 0;
    if (size > 0) {
      differential = stream.get_bits(size);
      // A leading 0 bit marks a negative value: size 3 with bits 010 = 2 gives 2 - 7 = -5, while
      // 110 = 6 stays 6.
      if (differential < 1 << (size - 1))
        differential -= (1 << size) - 1;
    }
    int component = b < 4 ? 0 : b - 3;
    // The DC bypasses dequantize(): the differential is scaled by 8 and kept as the component's
    // running predictor.
    dcPredictor[component] += differential * 8;
    block[0] = dcPredictor[component];
    coefficients(0, true);
  }

  private void nonIntraBlock() throws InterruptedException {
    Arrays.fill(block, 0);
    // Starting at -1 puts a first coefficient with run r at position r.
    int i = -1;
    // Only the first coefficient of a non-intra block uses the short code "1"; later on, "10"
    // means end of block and "11" run 0, level 1.
    if (stream.show_bits(1) == 1) { // first coefficient: run 0, level 1
      stream.skip_bits(1);
      i = 0;
      block[0] = dequantize(stream.get_bits(1) == 1 ? -1 : 1, nonIntraMatrix[0], false);
    }
    coefficients(i, false);
  }

  /** decodes the coefficients after position i up to the end of block */
  private void coefficients(int i, boolean intra) throws InterruptedException {
    int[] matrix = intra ? intraMatrix : nonIntraMatrix;
    while (true) {
      int code = decode(DCT_COEFFICIENT);
      if (code == END_OF_BLOCK)
        return;
      int run, level;
      if (code == DCT_ESCAPE) {
        // Escape: 6-bit run and 8-bit level; level 0 takes the next byte as 128..255, level 128
        // takes the next byte minus 256 (-256..-129), and levels above 128 are negative, e.g. 254
        // gives -2.
        run = stream.get_bits(6);
        level = stream.get_bits(8);
        if (level == 0)
          level = stream.get_bits(8);
        else if (level == 128)
          level = stream.get_bits(8) - 256;
        else if (level > 128)
          level -= 256;
      } else {
        run = code >> 8;
        level = stream.get_bits(1) == 1 ? -(code & 0xFF) : code & 0xFF;
      }
      i += run + 1;
      // More than 64 positions throws, which picture() catches to drop the slice.
      if (i > 63)
        throw new IllegalStateException("too many coefficients");
      int at = ZIGZAG[i];
      block[at] = dequantize(level, matrix[at], intra);
    }
  }

  private int dequantize(int level, int weight, boolean intra) {
    int magnitude = Math.abs(level);
    // E.g. magnitude 1, quantizerScale 8, weight 16: intra gives 16, made odd to 15; non-intra
    // gives 3 * 8 * 16 / 16 = 24, made odd to 23. Results stay within -2048..2047.
    int value = intra ? (2 * magnitude * quantizerScale * weight) / 16
        : ((2 * magnitude + 1) * quantizerScale * weight) / 16;
    if ((value & 1) == 0 && value != 0)
      value--; // oddification
    value = Math.min(value, level < 0 ? 2048 : 2047);
    return level < 0 ? -value : value;
  }

  /** the inverse DCT of block, in place */
  private void idct() {
    // Separable: rows first into idctRows, then columns back into block, rounded to the nearest
    // integer.
    for (int v = 0; v < 8; v++)
      for (int x = 0; x < 8; x++) {
        double sum = 0;
        for (int u = 0; u < 8; u++)
          sum += IDCT_BASIS[x * 8 + u] * block[v * 8 + u];
        idctRows[v * 8 + x] = sum;
      }
    for (int y = 0; y < 8; y++)
      for (int x = 0; x < 8; x++) {
        double sum = 0;
        for (int v = 0; v < 8; v++)
          sum += IDCT_BASIS[y * 8 + v] * idctRows[v * 8 + x];
        block[y * 8 + x] = (int) Math.floor(sum + 0.5);
      }
  }

  private int decode(Vlc vlc) throws InterruptedException {
    // The next length bits index the table; e.g. for ADDRESS_INCREMENT (length 11) bits starting
    // with 1 give entry 33, so one bit is skipped and 1 returned.
    int entry = vlc.table[stream.show_bits(vlc.length)];
    // Bit patterns matching no code leave 0 in the table and throw IllegalStateException.
    if (entry == 0)
      throw new IllegalStateException("invalid code");
    stream.skip_bits(entry & 31);
    // Arithmetic shift keeps negative values: END_OF_BLOCK's entry -30 gives length -30 & 31 = 2
    // and value -30 >> 5 = -1.
    return entry >> 5;
  }

  /**
   * Hands the picture to the panel when its time comes on the scanner's clock: a B picture at its
   * own time, an I or P picture at the time of the previous one (which the panel then shows).
   * Without a time stamp a picture follows the one before at the picture rate.
   */
  private void handOver(long pts) throws InterruptedException {
    if (stopped)
      return;
    if (width != shownWidth || height != shownHeight) {
      videoPanel.setDimension(width, height, o_w, o_h);
      shownWidth = width;
      shownHeight = height;
    }
    // The first picture fetches the panel's scanner, starts it and takes its current time as the
    // start of the timeline.
    if (scan == null) {
      scan = videoPanel.M_Scan;
      scan.startPlaying();
      lastHandedOver = scan.getCurrentTime();
    }
    long due = pts;
    if (pictureType != B_TYPE) {
      due = lastReferencePts;
      lastReferencePts = pts;
    }
    if (due < 0)
      due = lastHandedOver + 1000 / Pic_rate;
    long wait;
    // Sleeps until the scanner's clock reaches due; a stamp already passed hands over at once.
    while ((wait = due - scan.getCurrentTime()) > 0)
      Thread.sleep(wait);
    lastHandedOver = due;
    videoPanel.setPixels(current, f_idx++, pictureType, pts, Pic_rate);
  }

  /** A lookup table over the next bits: entries are value * 32 + code length. */
  private static final class Vlc {
    final int length;
    final int[] table;

    /**
     * Each code fills every table slot it prefixes: "011=2" in an 11-bit table sets slots 768 to
     * 1023 to 2 << 5 | 3 = 67. A slot taken twice means two codes overlap, and the constructor
     * throws.
     */
    Vlc(String codes) {
      String[] entries = codes.split(" ");
      int longest = 0;
      for (String entry : entries)
        longest = Math.max(longest, entry.indexOf('='));
      length = longest;
      table = new int[1 << longest];
      for (String entry : entries) {
        int bits = entry.indexOf('=');
        int code = Integer.parseInt(entry.substring(0, bits), 2);
        int value = Integer.parseInt(entry.substring(bits + 1));
        int free = longest - bits;
        for (int k = 0; k < 1 << free; k++) {
          if (table[(code << free) | k] != 0)
            throw new IllegalArgumentException("code " + entry + " overlaps another");
          table[(code << free) | k] = value << 5 | bits;
        }
      }
    }
  }
}
