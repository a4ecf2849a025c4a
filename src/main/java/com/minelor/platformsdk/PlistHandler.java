package com.minelor.platformsdk;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that AnalyticsManager creates beside its parser while loading the key file.
 */
class PlistHandler extends DefaultHandler {
}
