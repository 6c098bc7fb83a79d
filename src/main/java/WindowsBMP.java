/*
 * Decodes an uncompressed BMP file with a 40-byte info header and 1, 8 or 24 bits per pixel into
 * an ARGB BufferedImage. Both public read methods forward to one private parser, and the second
 * also names a pixel whose colour becomes fully transparent. The parser loads the whole file into
 * memory and reads header fields in order, counting consumed bytes so it can skip to the pixel
 * data. It checks sizes against the file length before allocating, then reads the palette and
 * bitmap and fills the image from its bottom row up. At 1 and 8 bpp transparency clears a palette
 * entry's alpha; at 24 bpp matching pixels are swapped as rows are built.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** WindowsBMP allows the reading of ordinary Windows bitmap files
  * to create BufferedImages
  * Only uncompressed, 1, 8 and 24 bit bitmaps are read
  */
  
public class WindowsBMP {

   public static BufferedImage read(File file) throws IOException {
       // The -1 coordinates are never used because sampling is off.
       return read(file, false, -1, -1);
   }

    /**
     * x and y count from the image's top left and must lie inside the image, or an IOException is
     * thrown.
     */
    public static BufferedImage read(File file, int x, int y) throws IOException {
       return read(file, true, x, y);
   }

   /**
     * @param samplePixel    If true, the colour of the pixel at position (x, y)
     *                       is made transparent
     */
   private static BufferedImage read(File file, boolean samplePixel, int x, int y) throws IOException {
       // The file is read whole and closed at once, so no handle stays open when parsing throws.
       InputStream fis = new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
       
       // Header and palette bytes consumed so far; compared with bitmapOffset to find how far to
       // skip to the pixel data.
       int numRead = 0;
       int b1, b2;
       
       b1 = fis.read();
       b2 = fis.read();
       if ((b1 != 'B') || (b2 != 'M')) {
           throw new IOException("File not in BMP format");
       }
       numRead += 2;
       
       int size;            // of this file
       size = read32(fis);
       numRead += 4;
       Log.fine("Windows BMP file size", size);

       // The two reserved 16-bit fields are read and dropped.
       read32(fis);
       numRead += 4;

       // Byte offset from the start of the file to the pixel data.
       int bitmapOffset = read32(fis);
       numRead += 4;

       int headerSize = read32(fis);
       numRead += 4;
       // Only the 40-byte BITMAPINFOHEADER layout is accepted; any other size would shift every
       // later field.
       if (headerSize != 40) {
           throw new IOException("Cannot cope with BMP header of size " + headerSize + " (decimal)");
       }
       
       int width = read32(fis);
       numRead += 4;
       int height = read32(fis);
       numRead += 4;
       Log.fine("Windows BMP width height", width, height);
       // Negative heights (top-down bitmaps) are rejected, since every path below treats rows as
       // stored bottom-up.
       if ((width <= 0) || (height <= 0)) {
           throw new IOException("Cannot cope with BMP width " + width + " height " + height + " (decimal)");
       }
       
       int numPlanes = read16(fis);
       numRead += 2;
       if (numPlanes != 1) {
           throw new IOException("Cannot cope with BMP with " + numPlanes + " planes");
       }
       
       int bpp = read16(fis);
       numRead += 2;
       if ((bpp != 1) && (bpp != 8) && (bpp != 24)) {
           throw new IOException("Cannot cope with BMP bbp " + bpp + " (decimal)");
       }
       Log.fine("Windows BMP bpp", bpp);
       // Scan lines are padded to 4 bytes; width 10 gives 4 bytes at 1 bpp and 32 at 24 bpp. long
       // keeps width * bpp from overflowing.
       long scanLineBytes = (((long) width * bpp + 31) / 32) * 4;
       // Dividing the file length keeps the first test free of overflow; together the tests bound
       // the later byte array by the file size and by int range.
       if (scanLineBytes > file.length() / height || scanLineBytes * height > Integer.MAX_VALUE) {
           throw new IOException("BMP dimensions " + width + " x " + height + " exceed file size");
       }
       int scanLineSize = (int) scanLineBytes;
       Log.fine("Windows BMP scan line size", scanLineSize);
       
       int compressionMethod = read32(fis);
       numRead += 4;
       if (compressionMethod != 0) {
           throw new IOException("Cannot cope with BMP compression " + compressionMethod + " (decimal)");
       }
       
       int bitmapSize = read32(fis);
       numRead += 4;
       Log.fine("Windows BMP bitmap size", bitmapSize);
       // Uncompressed files may store 0 here, so the size is derived: 10x5 at 24 bpp gives 32 * 5
       // = 160 bytes.
       if (bitmapSize == 0) {
           bitmapSize = scanLineSize * height;
           Log.fine("Windows BMP new bitmap size", bitmapSize);
       }
       // The image loops consume exactly scanLineSize * height bytes, so a smaller bitmap would
       // run off the array.
       if ((bitmapSize < scanLineSize * height) || (bitmapSize > file.length())) {
           throw new IOException("Cannot cope with BMP bitmap size " + bitmapSize + " (decimal)");
       }
       
       // Horizontal and vertical resolution, both ignored.
       read32(fis);
       numRead += 4;
       
       read32(fis);
       numRead += 4;
       
       int numUsedColours = read32(fis);
       numRead += 4;
       // Zero means a full palette: 2 entries at 1 bpp, 256 at 8 bpp; at 24 bpp it stays 0 and no
       // palette is read.
       if ((numUsedColours == 0) && (bpp < 16)) {
           numUsedColours = 1 << bpp;           // number of palette entries
       }
       if ((numUsedColours < 0) || ((long) numUsedColours * 4 > file.length())) {
           throw new IOException("Cannot cope with BMP palette of " + numUsedColours + " colours");
       }
       
       // Important-colours count, ignored.
       read32(fis);
       numRead += 4;
       
       // read colour palette if present
       int[] palette = null;
       if (numUsedColours > 0) {
           // Sized to at least 1 << bpp so any stored index stays in range; unlisted entries stay
           // 0, transparent black.
           palette = new int[(bpp < 16) ? Math.max(numUsedColours, 1 << bpp) : numUsedColours];
           for (int i = 0; i < numUsedColours; i++) {
               int blue = fis.read();
               int green = fis.read();
               int red = fis.read();
               fis.read();
               numRead += 4;
               // Entries are stored blue, green, red, reserved; the reserved byte is dropped and
               // alpha is set opaque.
               palette[i] = 0xFF000000 | (red << 16) | (green << 8) | blue;
           }
       }
       
       // skip to bitmap
       int skip = bitmapOffset - numRead;
       // A gap between palette and pixels is skipped; an offset at or below numRead skips nothing.
       if (skip > 0) {
           fis.skip(skip);
       }
       
       // read in the whole bitmap
       byte[] bitmap = new byte[bitmapSize];
       // Reading from memory returns fewer bytes only when the file is too short.
       if (fis.read(bitmap, 0, bitmapSize) < bitmapSize) {
           throw new IOException("Could not read all bitmap in one go");
       }
       
       // if user wants to know background, find it now
       int transparentPixel = -1;
       int sampledPixel = -1;
       if (samplePixel) {
           if ((x < 0) || (x >= width) || (y < 0) || (y >= height)) {
               throw new IOException("Sample pixel " + x + ", " + y + " is outside BMP");
           }
           if (bpp == 1) {
               // origin in lower left so reflect y from top
               int pixelPosition = (height - 1 - y) * scanLineSize + x / 8;
               int pixel = bitmap[pixelPosition++] & 255;
               
               int pixelOffset = x % 8;
               for (int i = 0; i < pixelOffset; i++) {
                   pixel <<= 1;
               }
               int index = (pixel & 0x80) != 0 ? 1 : 0;
               
               // make transparent
               palette[index] &= 0x00FFFFFF;

           } else if (bpp == 8) {
               // origin in lower left so reflect y from top
               int pixelPosition = (height - 1 - y) * scanLineSize + x;
               int pixel = bitmap[pixelPosition++] & 255;
               
               // make transparent
               palette[pixel] &= 0x00FFFFFF;

           } else if (bpp == 24) {
               // origin in lower left so reflect y from top
               int pixelPosition = (height - 1 - y) * scanLineSize + x * 3;

               // 24-bit pixels are stored blue, green, red.
               int blue = bitmap[pixelPosition++] & 255;
               int green = bitmap[pixelPosition++] & 255;
               int red = bitmap[pixelPosition++] & 255;

               // The sampled colour with alpha 0; pixels equal to the sampled colour are swapped
               // for it when the rows are built.
               transparentPixel = (red << 16) | (green << 8) | blue;
               // The opaque form is what the row loop compares against.
               sampledPixel = 0xFF000000 | transparentPixel;

           } else {
               throw new IOException("Cannot cope with BMP bbp " + bpp + " (decimal)");
           }
       }
       
       // create image
       int offset = 0;
       BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
       if (bpp == 1) {
           // Width rounded up to 32 columns so each row consumes its padding bytes: width 10 loops
           // 32 columns, i.e. 4 bytes.
           int w = (width+31)/32*32;
           int count = 0;
           int pixel = 0;
           
           // read upside-down
           for (int row = height - 1; row >= 0; row--) {
               for (int col = 0; col < w; col++) {
                   // A new byte is loaded every 8 columns, including padding columns, which keeps
                   // byte loading aligned with scan lines.
                   if ((count & 7) == 0) {
                       pixel = bitmap[offset++];
                       count = 0;
                   }
                   
                   if (col < width) {
                       int bit = (pixel & 0x80) != 0 ? 1 : 0;
                       image.setRGB(col, row, palette[bit]);
                       
                       pixel <<= 1;
                   }
                   
                   count++;
               }
           }
           
       } else if (bpp == 8) {
           // Width rounded up to 4 gives one byte per column, and the padding bytes are read and
           // dropped.
           int w = (width+3)/4*4;
           
           // read upside-down
           for (int row = height - 1; row >= 0; row--) {
               for (int col = 0; col < w; col++) {
                   int pixel = bitmap[offset++] & 255;
                   
                   if (col < width) {
                       image.setRGB(col, row, palette[pixel]);
                   }
               }
           }
           
       } else if (bpp == 24) {
           // Width 10 gives 30 bytes, 30 % 4 = 2, so 2 pad bytes make 32; width 4 gives 0.
           int padBytes = (4 - width*3%4) & 3;
           
           // read upside-down
           for (int row = height - 1; row >= 0; row--) {
               for (int col = 0; col < width; col++) {
                   int blue = bitmap[offset++] & 255;
                   int green = bitmap[offset++] & 255;
                   int red = bitmap[offset++] & 255;

                   int pixel = 0xFF000000 | (red << 16) | (green << 8) | blue;

                   // Every pixel built here is opaque, so this matches on RGB alone.
                   if (samplePixel && pixel == sampledPixel) {
                       pixel = transparentPixel;
                   }

                   image.setRGB(col, row, pixel);
               }
               
               // skip the padding at the end of the scan line
               for (int i = 0; i < padBytes; i++) {
                   offset++;
               }
           }

       } else {
           throw new IOException("Cannot cope with BMP bbp " + bpp + " (decimal)");
       }
       
       return image;
    }

    private static int read32(InputStream is) throws IOException {
        // Little-endian: bytes 28 00 00 00 give 40.
        return is.read() | (is.read() << 8) | (is.read() << 16) | (is.read() << 24);
    }

    private static int read16(InputStream is) throws IOException {
        // Little-endian 16-bit value, low byte first.
        return is.read() | (is.read() << 8);
    }

    public static String getCVSID() {
        return "$Id: WindowsBMP.java,v 1.1 2002/10/19 16:08:33 Jordan Casey Exp $";
    }
}
