/*
 * Wraps one image, possibly null, as clipboard content in the standard image flavour only. Each of
 * the three methods checks for a null image, so getTransferData on a wrapper without an image
 * throws UnsupportedFlavorException.
 */
package renvotra;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Puts a screenshot on the clipboard in the image flavour. Without an image no flavour is
 * offered.
 */
public class RenvoTraClipboardImage implements Transferable {

	private BufferedImage m_tImage;

	public RenvoTraClipboardImage(BufferedImage pa_tImage) {

		m_tImage = pa_tImage;

	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {

		return (null != m_tImage) ? new DataFlavor[] { DataFlavor.imageFlavor } : new DataFlavor[0];

	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor pa_tFlavor) {

		return null != m_tImage && DataFlavor.imageFlavor.equals(pa_tFlavor);

	}

	@Override
	public Object getTransferData(DataFlavor pa_tFlavor) throws UnsupportedFlavorException {

		// Going through isDataFlavorSupported keeps the null check and the flavour check in one
		// place, so the offered and the delivered flavours cannot disagree.
		if (false == isDataFlavorSupported(pa_tFlavor))
			throw new UnsupportedFlavorException(pa_tFlavor);

		return m_tImage;

	}

}
