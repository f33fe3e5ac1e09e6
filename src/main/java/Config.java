/**
 * Holds constant tables as interface fields, which Java makes public, static and final; only the
 * references are final, so any code that names these arrays can still change their contents.
 */
public interface Config {
  /**
   * Three rows of 32 values each, matching the three entries of frameOffsets and the three rows of
   * glyphIndices.
   */
  short[][] frameData = {
      {1, 100, 100, -2, 1, 120, 100, -1, 1, 120, 150, 0, 1, 200, 175, 1, 1, 200, 200, 2, 2, 250, 200, -2, 2, 250, 220, -1, 2, 300, 250, 0},
      {2, 7, 250, 1, 2, 7, 250, 2, 3, 7, 275, -2, 3, 7, 275, -1, 3, 7, 300, 0, 3, 7, 300, 1, 3, 7, 310, 2, 4, 7, 320, -2},
      {4, 7, 350, -1, 4, 7, 360, 0, 4, 7, 370, 1, 5, 7, 375, -2, 5, 7, 400, -1, 5, 7, 400, 0, 5, 7, 450, 2, 5, 7, 450, 4}
  };

  short[] frameOffsets = {0, 13, 26};

  short[][] glyphIndices = {
      {2, 3, 4, 5, 6, 7, 8, 9},
      {15, 16, 17, 18, 19, 20, 21, 22},
      {28, 29, 30, 31, 32, 33, 34, 35}
  };

  int[] recordTable = {
      248, 0, 0,
      210, 0, 0,
      224, 0, 0,
      233, 0, 1,
      201, 50, 0
  };

  /**
   * Ascending limits starting at 0, with one value for each row of recordTable.
   */
  short[] thresholds = {0, 150, 330, 726, 1600};
}
