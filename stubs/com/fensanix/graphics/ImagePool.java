/* Stand-in for the absent com.fensanix.graphics library: a static pool of images (Raster) by key. */
package com.fensanix.graphics;

import com.fensanix.generic.util.InvalidKeyException;
import com.fensanix.graphics.image.Raster;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ImagePool {
	private static final Map<String, Raster> POOL = new HashMap<>();

	private ImagePool() {
	}

	/** The raster pooled under key, or null. */
	public static synchronized Raster get(String key) {
		return POOL.get(key);
	}

	/** Pools raster under key; a null key or raster, or a key already in use, is refused. */
	public static synchronized void pool(String key, Raster raster) throws InvalidKeyException {
		if (key == null || raster == null || POOL.containsKey(key)) {
			throw new InvalidKeyException("cannot pool raster under key " + key);
		}
		POOL.put(key, raster);
	}

	/** Reads the image resource relative to cls and pools it under key, replacing an earlier image of that key. */
	public static void loadAndPool(Class cls, String key, String resource) throws ImagePoolingException {
		try (InputStream in = cls.getResourceAsStream(resource)) {
			if (in == null) {
				throw new ImagePoolingException("resource not found: " + resource);
			}
			java.awt.image.BufferedImage image = ImageIO.read(in);
			if (image == null) {
				throw new ImagePoolingException("not a readable image: " + resource);
			}
			synchronized (ImagePool.class) {
				POOL.put(key, new Raster(image));
			}
		} catch (IOException e) {
			throw new ImagePoolingException("cannot read " + resource + ": " + e.getMessage());
		}
	}
}
