/*
 * Reads a raw XML resource whose root is a guide element holding key and string children, and
 * returns a map from integer keys to strings. parse opens the stream and positions the parser on
 * the root. readGuide walks the children, and the two field helpers read each element's text.
 */
package com.obvodor.dartsmind.gamePage

import android.util.Xml
import com.obvodor.dartsmind.appSupport.MyApp
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

class CheckoutGuideParser {
    /**
     * The parser must be on a start tag. With text, the method returns it and leaves the parser on
     * the end tag. For an empty element the next event is already END_TAG, so it returns an empty
     * result without advancing.
     */
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    private fun readStringField(parser: XmlPullParser, fieldKey: String): String {
        parser.require(XmlPullParser.START_TAG, null, fieldKey)
        val title = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, fieldKey)
        return title
    }

    private fun readGuide(parser: XmlPullParser) : Map<Int, String> {
        val keys = mutableListOf<Int>()
        val values = mutableListOf<String>()

        parser.require(XmlPullParser.START_TAG, null, "guide")
        // Each field read leaves the parser on that field's end tag, so the next END_TAG met here
        // is normally the closing guide tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            if (parser.name == "key") {
                // Key text must parse as an Int, or toInt throws NumberFormatException.
                keys.add(readStringField(parser, parser.name).toInt())
            } else if (parser.name == "string") {
                values.add(readStringField(parser, parser.name))
            }
        }

        // Keys and strings pair up by position: <key>5</key><string>abc</string> yields {5:
        // "abc"}. Extra strings are dropped, a key with no string throws
        // IndexOutOfBoundsException, and a repeated key keeps its last string.
        return keys.indices.associate { keys[it] to values[it] }
    }

    fun parse(xmlFileId: Int): Map<Int, String> {
        val res = MyApp.appContext.resources
        val inputStream: InputStream = res.openRawResource(xmlFileId)

        // use closes the stream even when parsing throws.
        return inputStream.use {
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(inputStream, null)
            parser.nextTag()
            readGuide(parser)
        }
    }
}
