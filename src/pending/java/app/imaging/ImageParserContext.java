/*
 * Groups what image header parsing needs: the parser list, two buffer pools and a ContentResolver.
 * Every instance shares the same static ParserFactory rather than taking one as an argument.
 */
package app.imaging;

import android.content.ContentResolver;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.List;

import pool.ArrayPool;

public class ImageParserContext {
  /**
   * One factory instance, created when the class loads, is assigned to the factory field of every
   * ImageParserContext.
   */
  public static final ParserFactory DEFAULT = new ParserFactory();
  public final ArrayPool arrayPool;
  public final ByteArrayPool byteArrayPool;
  public final ParserFactory factory;
  public final List<ImageHeaderParser> headerParsers;
  public final ContentResolver contentResolver;
  
  public ImageParserContext(List<ImageHeaderParser> headerParsers, ByteArrayPool byteArrayPool, ArrayPool arrayPool, ContentResolver contentResolver) {
    factory = DEFAULT;
    this.byteArrayPool = byteArrayPool;
    this.arrayPool = arrayPool;
    this.contentResolver = contentResolver;
    this.headerParsers = headerParsers;
  }
}
