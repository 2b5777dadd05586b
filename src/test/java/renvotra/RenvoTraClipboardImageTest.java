/*
 * Checks the transferable that carries a screenshot to the clipboard. With a null image it lists
 * no flavours, supports none and throws when data is asked for. With an image it hands back the
 * very same BufferedImage object for the image flavour and throws for any other flavour, such as
 * text.
 */
package renvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The clipboard offers a screenshot in the image flavour only, and nothing without one.
 */
public class RenvoTraClipboardImageTest {

	@Test(expected = UnsupportedFlavorException.class)
	public void withoutAnImageNoFlavourIsOffered() throws Exception {

		RenvoTraClipboardImage lc_tEmpty = new RenvoTraClipboardImage(null);

		assertArrayEquals(new DataFlavor[0], lc_tEmpty.getTransferDataFlavors());
		assertFalse(lc_tEmpty.isDataFlavorSupported(DataFlavor.imageFlavor));
		// Only this last call may throw; the two asserts above must pass first, or the test fails
		// on an assertion error instead.
		lc_tEmpty.getTransferData(DataFlavor.imageFlavor);

	}

	@Test(expected = UnsupportedFlavorException.class)
	public void anImageIsOfferedOnlyAsImage() throws Exception {

		BufferedImage lc_tImage = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		RenvoTraClipboardImage lc_tClipboardImage = new RenvoTraClipboardImage(lc_tImage);

		assertSame(lc_tImage, lc_tClipboardImage.getTransferData(DataFlavor.imageFlavor));
		// Must throw, and only after the same-instance check above has passed.
		lc_tClipboardImage.getTransferData(DataFlavor.stringFlavor);

	}

}
