/*
 * Computes weight factors per feature group by solving a small linear system. Each element's
 * factor is a constant term plus one term per feature it carries. The unknowns are chosen so that
 * elements with feature i hold share p_i of the total and all factors sum to 1.
 * ShortListSelector.prepare calls CalcWeights once per group.
 */
package kd.isc.iscb.util.script.feature.tool.data.sls;

import java.util.Map;
import java.util.Map.Entry;

/**
 * 算法工具<br>
 */
class Util {

	/**
	 * Incidence table for one group: the row is the feature's index within the group and the
	 * column is the element's position.
	 */
	private static boolean[][] GenerateMatrix(Object group, Map<Feature, Integer> features, Element [] elements) {
		boolean[][] classes = new boolean[features.size()][];
		for(int i = 0; i < classes.length; i++) {
			classes[i] = new boolean[elements.length];
		}
		for (int i = 0; i < elements.length; i++) {
			for (Feature f : elements[i].getFeatures(group)) {
				int j = features.get(f);
				classes[j][i] = true;
			}
		}
		return classes;
	}
	
	private static long[][] createMatrix(int m) {
		long [][] matrix = new long[m][];
		for(int i = 0; i < matrix.length; i++) {
			matrix[i] = new long[m];
		}
		return matrix;
	}
	
	/**
	 * Euclid's method by remainders. gcd(12, 8) takes remainders 4 and then 0, and returns 4.
	 * Callers pass only nonzero values.
	 */
	static long gcd(long a, long b) {
		long r = b;
		do {
			b = r;
			r = a % b;
			a = b;
		} while (r != 0);
		return b;
	}
	
	/**
	 * Example: one feature with p 0.5, carried by 1 of 4 elements, solves to a constant of 1/6 and
	 * a feature term of 1/3. The carrier weighs 0.5 and the other three weigh 1/6 each.
	 */
	static void CalcWeights(Object group, Map<Feature, Integer> features, Element [] elements) {
		boolean[][] classes = GenerateMatrix(group, features, elements);
		double[] propertions = new double[features.size()];
		for(Entry<Feature, Integer> entry: features.entrySet()) {
			double p = entry.getKey().getProportion();
			propertions[entry.getValue()] = p;
		}
		final int m = classes.length + 1, n = classes[0].length;
		long[][] matrix = createMatrix(m);
		double[] b = new double[m];
		for(int i = 0; i < m; i++) {
			for(int j = 0; j < m; j++) {
				matrix[i][j] = 0;
			}
		}
		System.arraycopy(propertions, 0, b, 0, m - 1);
		b[m - 1] = 1;
		// In row i, column k counts the elements carrying both feature i and feature k, and the
		// last column counts the elements carrying i. Read with b[i], the row states that those
		// elements' factors sum to p_i.
		for(int i = 0; i < m - 1; i++) {
			for(int j = 0; j < n; j++) {
				if (classes[i][j]) {
					matrix[i][m - 1]++;
					for(int k = 0; k < m - 1; k++) {
						if (classes[k][j]) {
							matrix[i][k]++;
						}
					}
				}
			}
		}
		// The last row states that all n factors sum to 1.
		for (int i = 0; i < m - 1; i++) {
			matrix[m - 1][i] = matrix[i][i];
		}
		matrix[m - 1][m - 1] = n;
		// forward elimination to an upper triangular matrix
		for(int i = 0; i < m - 1; i++) {
			if (matrix[i][i] != 0) {
				for(int j = i + 1; j < m; j++) {
					if (matrix[j][i] != 0) {
						// Rows are combined with the integer multipliers q and p, so the long
						// coefficients stay exact while b follows the same steps in doubles.
						final long gcd = gcd(matrix[i][i], matrix[j][i]);
						final long p = matrix[j][i] / gcd;
						final long q = matrix[i][i] / gcd;
						matrix[j][i] = 0;
						b[j] = b[j] * q - b[i] * p;
						for(int k = i + 1; k < m; k++) {
							matrix[j][k] = matrix[j][k] * q - matrix[i][k] * p;
						}
					}
				}
			}
		}
		// back substitution
		for(int i = m - 1; i >= 0; i--) {
			// A zero pivot, such as a feature that no element carries, leaves that unknown at 0.
			if (matrix[i][i] != 0) {
				for(int j = m - 1; j > i; j--) {
					b[i] -= b[j] * matrix[i][j];
				}
				b[i] /= matrix[i][i];
			} else {
				b[i] = 0;
			}
		}
		for(int j = 0; j < n; j++) {
			double w = b[m - 1];
			for(int i = 0; i < m - 1; i++) {
				if (classes[i][j]) {
					w += b[i];
				}
			}
			Element candidate = elements[j];
			// A factor of zero or less means no positive weighting meets the given proportions, so
			// the input is rejected.
			if (w <= 0) {
				throw new IllegalArgumentException(new StringBuilder("A weight value is less than zero. w = ").append(w).toString());
			}
			candidate.setWeight(candidate.getWeight() * w);
		}
	}
	
	/**
	 * Same table as the static version, but built from every feature an element carries, with rows
	 * indexed by the given map.
	 */
	boolean[][] GenerateMatrix(Map<Feature, Integer> features, Element [] elements) {
		boolean[][] classes = new boolean[features.size()][];
		for(int i = 0; i < classes.length; i++) {
			classes[i] = new boolean[elements.length];
		}
		for (int i = 0; i < elements.length; i++) {
			for (Feature f : elements[i].getFeatures()) {
				int j = features.get(f);
				classes[j][i] = true;
			}
		}
		return classes;
	}

}
