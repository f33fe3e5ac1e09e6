/**
 * Interface fields are set once, when the interface is initialized: defaultValues takes the
 * six-int array that buildDefaultValues returns, and tablesReady takes the result of buildTables,
 * which is always true.
 */
public interface GameTables {
  static int[] buildDefaultValues() {
    final int[][] unusedRows = {
        {17, 18, 19, 20, 21, 22},
        {8, 9, 10, 11},
        {231, 232, 233, 234, 235, 236, 237},
        {18, 19, 20, 21}
    };

    return new int[]{
        169, 55, 262, 81, 379, 37
    };
  }

  static boolean buildTables() {
    final int[] table1 = {300, 400, 500};
    final int[] table2 = {150, 200, 250};
    final int[] table3 = {100, 140, 200};
    final int[] table4 = {50, 40, 30};
    final int[] table5 = {80, 60, 40};
    final int[] table6 = {10, 5, 3};
    final int[] table7 = {10, 5, 3};
    final int[] table8 = {750, 600, 450, 300, 150};

    return true;
  }

  int[] defaultValues = buildDefaultValues();
  boolean tablesReady = buildTables();
}
