/*
 * Turns a byte count into a readable size by dividing it by the largest fitting power of 1024 and
 * naming that unit.
 */
package unnamed;

/**
 * Readable file sizes for the GIF lists, such as "512 B" or "1.50 KB".
 */
public final class FileSizeFormatter {

	public static String format(double size) {
		String readableFileSize;

		if (size <= 0) {
			readableFileSize = "0 B";
		} else {
			final String[] units = new String[] {"B", "KB", "MB",
					"GB", "TB"};
			final int base = 1024;
			// For example, 1536 gives 1.06, which truncates to 1, so the result is "1.50 KB".
			int digitGroups = (int) (Math.log10(size) / Math
					.log10(base));
			// Anything from 1024 TB up stays in TB.
			if (digitGroups >= 5) {
				digitGroups = 4;
			}
			// Bytes print without decimals, and larger units print with two.
			readableFileSize = String.format(String.format("%s %%s",
					digitGroups == 0 ? "%,.0f" : "%,.2f"),
					size / Math.pow(base, digitGroups),
					units[digitGroups]);
		}
		return readableFileSize;
	}

	private FileSizeFormatter() {
	}
}
