/*
 * Tests both ExifUtil paths for carrying EXIF from a camera photo onto a processed JPEG: one on
 * file paths read and checked with ExifInterface, one on byte arrays checked with Sanselan. Each
 * case expects the new size, GPS with hemisphere references, normal orientation and a date. The
 * camera photo is a blank ImageIO JPEG with a make and orientation 6 added.
 */
package com.cytario.prontoforms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.cytario.prontoforms.Coordinates;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffDirectory;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffDirectoryConstants;
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilTest {

  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /**
   * An 8x6 blank RGB image that starts with no EXIF of its own.
   */
  private File jpeg(String name) throws Exception {
    File file = mFolder.newFile(name);
    ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
    return file;
  }

  /** A photo as the camera leaves it: make and capture orientation in its EXIF. */
  private File cameraPhoto() throws Exception {
    File file = jpeg("camera.jpg");
    ExifInterface exif = new ExifInterface(file.getPath());
    exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
    // 6 is the EXIF value for a 90-degree rotation, so the reset to normal below can be seen.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
    exif.saveAttributes();
    return file;
  }

  @Test
  public void rewritesFileExifWithNewSizeGpsAndNormalOrientation() throws Exception {
    File photo = cameraPhoto();
    File processed = jpeg("processed.jpg");

    // A path with no file yields null rather than an exception.
    assertNull(ExifUtil.readExifInterface(new File(mFolder.getRoot(), "missing.jpg").getPath()));
    // The source EXIF is read through the content resolver from a file Uri.
    ExifInterface source = ExifUtil.readExifInterface(
        RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(photo));
    // The 640x480 size is written as given, not measured from the 8x6 image.
    ExifUtil.INSTANCE.updateExif(processed.getPath(), source,
        new ImageUtil.Size(640, 480), new Coordinates(45.5, -73.25));

    ExifInterface result = new ExifInterface(processed.getPath());
    // The camera's make is copied from the source.
    assertEquals("Acme", result.getAttribute(ExifInterface.TAG_MAKE));
    // Positive latitude gives "N" and negative longitude "W", and getLatLong restores the signs
    // from these references.
    assertEquals("N", result.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
    assertEquals("W", result.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
    double[] latLong = result.getLatLong();
    assertEquals(45.5, latLong[0], 1e-6);
    assertEquals(-73.25, latLong[1], 1e-6);
    // The orientation is written as normal, not the source's 6.
    assertEquals(ExifInterface.ORIENTATION_NORMAL, result.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    assertNotNull(result.getAttribute(ExifInterface.TAG_DATETIME));
  }

  @Test
  public void rewritesExifInJpegBytes() throws Exception {
    byte[] processed = Files.readAllBytes(jpeg("processed.jpg").toPath());

    // The byte version takes the processed image and the source photo as bytes and returns new
    // JPEG bytes.
    byte[] out = ExifUtil.updateExif(processed, Files.readAllBytes(cameraPhoto().toPath()),
        new ImageUtil.Size(640, 480), new Coordinates(-33.5, 151.25));

    // The size, date and orientation go into the EXIF directory.
    TiffDirectory exifDirectory = ((JpegImageMetadata) Sanselan.getMetadata(out)).getExif()
        .findDirectory(TiffDirectoryConstants.DIRECTORY_TYPE_EXIF);
    assertEquals(640, exifDirectory.findField(TiffTagConstants.TIFF_TAG_IMAGE_WIDTH).getIntValue());
    assertEquals(480, exifDirectory.findField(TiffTagConstants.TIFF_TAG_IMAGE_LENGTH).getIntValue());
    assertEquals(ExifInterface.ORIENTATION_NORMAL,
        exifDirectory.findField(ExifTagConstants.EXIF_TAG_ORIENTATION).getIntValue());
    assertNotNull(exifDirectory.findField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL));

    ExifInterface result = new ExifInterface(new ByteArrayInputStream(out));
    // Negative latitude gives "S" and positive longitude "E".
    assertEquals("S", result.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
    assertEquals("E", result.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
    double[] latLong = result.getLatLong();
    assertEquals(-33.5, latLong[0], 1e-6);
    assertEquals(151.25, latLong[1], 1e-6);
  }
}
