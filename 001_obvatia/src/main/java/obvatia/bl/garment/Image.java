/*
 * Holds encoded image bytes with a code and can shrink them in place. resize decodes the bytes,
 * scales them to fit the box and replaces imageData with PNG bytes, so the stored format can
 * change after a call.
 */
package obvatia.bl.garment;

import javax.imageio.ImageIO;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.awt.RenderingHints;
import java.awt.Graphics2D;
import obvatia.bl.PersistentObject;

/**
 * Image business object.
 */
public class Image extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public Image() {
	}

	public Image(long id) {
		super(id);
	}

	private byte[] imageData;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	/** Scales the image down (keeping its proportions) to fit width x height; stored again as PNG. */
	public void resize(int width, int height) {
		if (imageData == null) {
			return;
		}
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(imageData));
			// Nothing happens when the bytes cannot be decoded or already fit, so images are never
			// enlarged.
			if (src == null || (src.getWidth() <= width && src.getHeight() <= height)) {
				return;
			}
			// The smaller ratio keeps proportions: 800x600 into 200x200 gives scale 0.25 and
			// 200x150.
			double scale = Math.min((double) width / src.getWidth(), (double) height / src.getHeight());
			// At least one pixel each way: 1000x2 into 100x100 gives a height of 0.2, floored to 0
			// and raised to 1.
			int w = Math.max(1, (int) (src.getWidth() * scale));
			int h = Math.max(1, (int) (src.getHeight() * scale));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "png", out);
			imageData = out.toByteArray();
		} catch (IOException e) {
			// an image that cannot be read is kept as it is
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
