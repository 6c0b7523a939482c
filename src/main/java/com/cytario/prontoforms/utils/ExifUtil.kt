/*
 * Copies EXIF metadata from a source image onto a target image and adjusts it on the way, in one
 * of two ways: AndroidX ExifInterface for a file on disk, or Sanselan for JPEG bytes held in
 * memory. Both ways take tags from the source and let the caller override the image size and GPS
 * position. Both fill in a capture date with the current local time when none exists, and both
 * force the orientation to normal. The file way copies a fixed tag list and saves into the target
 * file in place; the byte way returns a new byte array. Failures are logged and swallowed, so
 * callers see no change or a null result rather than an exception.
 */
package com.cytario.prontoforms.utils

import android.content.ContentResolver
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import com.cytario.prontoforms.Coordinates
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.common.utils.LogUtils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date

import org.apache.sanselan.ImageReadException
import org.apache.sanselan.ImageWriteException
import org.apache.sanselan.Sanselan
import org.apache.sanselan.formats.jpeg.JpegImageMetadata
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter
import org.apache.sanselan.formats.tiff.TiffField
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants
import org.apache.sanselan.formats.tiff.write.TiffOutputField
import org.apache.sanselan.formats.tiff.write.TiffOutputSet

import org.slf4j.event.Level

object ExifUtil {
    /**
     * Tags copied in bulk by copyAllExifAttributes; updateExif later overwrites or recopies the
     * size, GPS, date and orientation entries in this list.
     */
    private var EXIF_ATTRIBUTES = arrayOf(
        ExifInterface.TAG_F_NUMBER,
        ExifInterface.TAG_EXPOSURE_TIME,
        ExifInterface.TAG_ISO_SPEED_RATINGS,
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_GPS_PROCESSING_METHOD,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_FLASH,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_DATETIME,
        ExifInterface.TAG_IMAGE_LENGTH,
        ExifInterface.TAG_IMAGE_WIDTH,
        ExifInterface.TAG_ORIENTATION,
    )

    @JvmStatic
    fun readExifInterface(path: String): ExifInterface? {
        // Returns null instead of throwing when the file cannot be parsed, so callers treat
        // unreadable EXIF as absent.
        return try {
            ExifInterface(path)
        } catch (e: IOException) {
            LogUtils.log(ImageUtil::class.java, Level.WARN, "Failed to load JPEG Exif information", e)
            null
        }
    }

    @JvmStatic
    fun readExifInterface(contentResolver: ContentResolver, content: Uri): ExifInterface? {
        return try {
            // The use block closes the stream once ExifInterface has parsed it; a null stream from
            // the provider yields null without a log entry.
            contentResolver.openInputStream(content).use { inputStream ->
                if (inputStream == null) return null
                ExifInterface(inputStream)
            }
        } catch (e: IOException) {
            LogUtils.log(ImageUtil::class.java, Level.WARN, "Failed to load JPEG Exif information", e)
            null
        }
    }

    /**
     * Here exif is the source and the file at path is the target, rewritten in place. Nothing
     * happens unless both are non-null. A non-null size or coordinates replaces the copied
     * dimensions or GPS tags.
     */
    fun updateExif(path: String, exif: ExifInterface?, size: ImageUtil.Size?, coordinates: Coordinates?) {
        try {
            val ei = readExifInterface(path)
            if (exif != null && ei != null) {
                copyAllExifAttributes(exif, ei)

                if (size == null) {
                    copyExifAttribute(exif, ei, ExifInterface.TAG_IMAGE_LENGTH)
                    copyExifAttribute(exif, ei, ExifInterface.TAG_IMAGE_WIDTH)
                } else {
                    ei.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, size.height.toString())
                    ei.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, size.width.toString())
                }
                if (coordinates == null) {
                    copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LATITUDE)
                    copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LATITUDE_REF)
                    copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LONGITUDE)
                    copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LONGITUDE_REF)
                } else {
                    ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, ImageUtil.convertToDegMinSec(coordinates.latitude))
                    // The hemisphere comes from the sign. Latitude -33.9 gives "S" and longitude
                    // 18.4 gives "E"; a value of exactly 0 gets "S" or "W".
                    ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (coordinates.latitude > 0) "N" else "S")
                    ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ImageUtil.convertToDegMinSec(coordinates.longitude))
                    ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (coordinates.longitude > 0) "E" else "W")
                }

                // Only an empty date is filled, so a DATETIME copied from the source survives.
                if (LangUtils.isEmpty(ei.getAttribute(ExifInterface.TAG_DATETIME))) {
                    ei.setAttribute(ExifInterface.TAG_DATETIME, DateTimeUtil.formatDateTimeToLocal(Date()))
                }
                // Any rotation tag copied from the source is replaced, so viewers display the
                // pixels as stored.
                ei.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
                // Writes the changed tags back to the file at path; an exception here is caught
                // below and only logged.
                ei.saveAttributes()
            }
        } catch (e: Exception) {
            LogUtils.log(ImageUtil::class.java, Level.INFO, "Failed to copy Exif information", e)
        }
    }

    @JvmStatic
    fun updateExif(updateData: ByteArray?, data: ByteArray?, size: ImageUtil.Size?, coordinates: Coordinates?): ByteArray? {
        if (updateData != null && data != null) {
            try {
                val jpegMetadata = Sanselan.getMetadata(data) as JpegImageMetadata?
                if (jpegMetadata != null) {
                    val exifMetadata = jpegMetadata.exif
                    if (exifMetadata != null) {
                        // The output set is a writable copy of the source EXIF; changeExifData
                        // edits it before it is merged into updateData.
                        val outputSet = exifMetadata.outputSet
                        if (outputSet != null) {
                            changeExifData(outputSet, jpegMetadata, size, coordinates)
                            val baos = ByteArrayOutputStream()
                            // Lossless rewriting swaps only the EXIF segment of updateData, so its
                            // compressed image data is not re-encoded.
                            ExifRewriter().updateExifMetadataLossless(updateData, baos, outputSet)
                            return baos.toByteArray()
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.log(ImageUtil::class.java, Level.INFO, "Failed to copy Exif information", e)
            }
        }
        return null
    }

    @Throws(ImageReadException::class, ImageWriteException::class)
    private fun changeExifData(
        outputSet: TiffOutputSet,
        jpegMetadata: JpegImageMetadata,
        size: ImageUtil.Size?,
        coordinates: Coordinates?
    ) {
        // Gets the EXIF directory, creating it when the source has none, so the edits below always
        // have a target.
        val exifDirectory = outputSet.orCreateExifDirectory
        if (size != null) {
            // Change image dimensions, written in the byte order of the EXIF they join
            exifDirectory.apply {
                // Each dimension is written as a single LONG in the output set's byte order. For
                // example, a width of 4000 becomes one four-byte value. Removing the old field
                // before adding leaves one entry per tag.
                var field = TiffOutputField(
                    TiffTagConstants.TIFF_TAG_IMAGE_WIDTH,
                    TiffFieldTypeConstants.FIELD_TYPE_LONG,
                    1,
                    TiffFieldTypeConstants.FIELD_TYPE_LONG.writeData(
                        size.width,
                        outputSet.byteOrder
                    )
                )
                removeField(TiffTagConstants.TIFF_TAG_IMAGE_WIDTH)
                add(field)
                field = TiffOutputField(
                    TiffTagConstants.TIFF_TAG_IMAGE_LENGTH,
                    TiffFieldTypeConstants.FIELD_TYPE_LONG,
                    1,
                    TiffFieldTypeConstants.FIELD_TYPE_LONG.writeData(
                        size.height,
                        outputSet.byteOrder
                    )
                )
                removeField(TiffTagConstants.TIFF_TAG_IMAGE_LENGTH)
                add(field)
            }
        }
        val originalDateTimeField: TiffField? = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL)
        // Checks the source metadata, not the output set. If DateTimeOriginal is missing or blank,
        // both it and DateTime are set to now; otherwise both keep their copied values.
        if (originalDateTimeField?.stringValue.isNullOrBlank()) {
            // ASCII fields end with a NUL byte that counts toward the length, so a string of n
            // characters is stored as n+1 bytes.
            val dateStr: String = DateTimeUtil.formatDateTimeToLocal(Date())
            exifDirectory.apply {
                // Change image date
                var field = TiffOutputField(
                    ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL,
                    TiffFieldTypeConstants.FIELD_TYPE_ASCII, dateStr.length+1, (dateStr + "\u0000").toByteArray())
                removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL)
                exifDirectory.add(field)
                field = TiffOutputField(
                    TiffTagConstants.TIFF_TAG_DATE_TIME,
                    TiffFieldTypeConstants.FIELD_TYPE_ASCII, dateStr.length+1, (dateStr + "\u0000").toByteArray())
                removeField(TiffTagConstants.TIFF_TAG_DATE_TIME)
                exifDirectory.add(field)
            }
        }
        if (coordinates != null) {
            // Sanselan takes longitude before latitude here; the signs decide the N/S and E/W
            // reference tags.
            outputSet.setGPSInDegrees(coordinates.longitude, coordinates.latitude)
        }
        // Replaces any orientation from the source with ORIENTATION_NORMAL, encoded in the output
        // set's byte order.
        exifDirectory.apply {
            // Change image orientation
            val field = TiffOutputField.create(
                ExifTagConstants.EXIF_TAG_ORIENTATION,
                outputSet.byteOrder,
                ExifInterface.ORIENTATION_NORMAL
            )
            removeField(ExifTagConstants.EXIF_TAG_ORIENTATION)
            exifDirectory.add(field)
        }
    }

    /**
     * Copies each listed tag that has a value in the source; tags the source lacks keep whatever
     * the target already holds.
     */
    private fun copyAllExifAttributes(exif: ExifInterface, newExif: ExifInterface) {
        for (attribute in EXIF_ATTRIBUTES) {
            copyExifAttribute(exif, newExif, attribute)
        }
    }

    private fun copyExifAttribute(exif: ExifInterface, newExif: ExifInterface, tag: String) {
        val attr = exif.getAttribute(tag)
        // A null or empty source value is skipped, so copying never blanks a tag that the target
        // already has.
        if (attr != null && attr.isNotEmpty()) {
            newExif.setAttribute(tag, attr)
        }
    }
}
