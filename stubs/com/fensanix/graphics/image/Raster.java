/* Stand-in for the absent com.fensanix.graphics library: a pixel image, decodable from Base64 image-file text. */
package com.fensanix.graphics.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class Raster {
	private final BufferedImage image;

	public Raster(BufferedImage image) {
		this.image = image;
	}

	/** Decodes Base64 text of an image file (PNG, GIF, JPEG, BMP); IllegalArgumentException when it is none. */
	public static Raster decode(String encoded) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded)));
			if (image == null) {
				throw new IllegalArgumentException("not an image");
			}
			return new Raster(image);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot decode raster: " + e.getMessage());
		}
	}
}
