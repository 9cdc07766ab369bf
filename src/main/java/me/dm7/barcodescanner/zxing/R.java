package me.dm7.barcodescanner.zxing;

public final class R {

	//@formatter:off
	private R() {}

	public static final class attr {
		public static final int borderAlpha=0x7f03003c;
		public static final int borderColor=0x7f03003d;
		public static final int borderLength=0x7f03003e;
		public static final int borderWidth=0x7f03003f;
		public static final int cornerRadius=0x7f03006d;
		public static final int finderOffset=0x7f030095;
		public static final int laserColor=0x7f0300ba;
		public static final int laserEnabled=0x7f0300bb;
		public static final int maskColor=0x7f0300d5;
		public static final int roundedCorner=0x7f0300fd;
		public static final int shouldScaleToFill=0x7f030106;
		public static final int squaredFinder=0x7f030111;

		private attr() {}
	}
	public static final class color {
		public static final int viewfinder_border=0x7f050065;
		public static final int viewfinder_laser=0x7f050066;
		public static final int viewfinder_mask=0x7f050067;

		private color() {}
	}
	public static final class integer {
		public static final int viewfinder_border_length=0x7f09000a;
		public static final int viewfinder_border_width=0x7f09000b;

		private integer() {}
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a BarcodeScannerView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_borderAlpha borderAlpha}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_borderColor borderColor}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_borderLength borderLength}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_borderWidth borderWidth}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_cornerRadius cornerRadius}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_finderOffset finderOffset}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_laserColor laserColor}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_laserEnabled laserEnabled}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_maskColor maskColor}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_roundedCorner roundedCorner}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_shouldScaleToFill shouldScaleToFill}</code></td><td></td></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_squaredFinder squaredFinder}</code></td><td></td></tr>
		 * </table>
		 * @see #BarcodeScannerView_borderAlpha
		 * @see #BarcodeScannerView_borderColor
		 * @see #BarcodeScannerView_borderLength
		 * @see #BarcodeScannerView_borderWidth
		 * @see #BarcodeScannerView_cornerRadius
		 * @see #BarcodeScannerView_finderOffset
		 * @see #BarcodeScannerView_laserColor
		 * @see #BarcodeScannerView_laserEnabled
		 * @see #BarcodeScannerView_maskColor
		 * @see #BarcodeScannerView_roundedCorner
		 * @see #BarcodeScannerView_shouldScaleToFill
		 * @see #BarcodeScannerView_squaredFinder
		 */
		public static final int[] BarcodeScannerView={
				0x7f03003c, 0x7f03003d, 0x7f03003e, 0x7f03003f, 0x7f03006d, 
				0x7f030095, 0x7f0300ba, 0x7f0300bb, 0x7f0300d5, 0x7f0300fd,
				0x7f030106, 0x7f030111
				};
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#borderAlpha}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_borderAlpha=0;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#borderColor}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_borderColor=1;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#borderLength}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_borderLength=2;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#borderWidth}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_borderWidth=3;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#cornerRadius}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_cornerRadius=4;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#finderOffset}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_finderOffset=5;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#laserColor}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_laserColor=6;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#laserEnabled}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_laserEnabled=7;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#maskColor}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_maskColor=8;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#roundedCorner}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_roundedCorner=9;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#shouldScaleToFill}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_shouldScaleToFill=10;
		/**
		 * <p>This symbol is the offset where the
		 * {@link R.attr#squaredFinder}
		 * attribute's value can be found in the
		 * {@link #BarcodeScannerView}
		 * array.
		 */
		public static final int BarcodeScannerView_squaredFinder=11;

		private styleable() {}
	}

	//@formatter:on
}
