package com.quavazo.mynews360.mtsapi

import com.fasterxml.jackson.core.JsonParser
import com.quavazo.mynews360.api.Media
import com.quavazo.mynews360.api.MyNews360Media
import com.quavazo.mynews360.logic.AppMts

/**
 * An image of an MTS portal story. Same "MediaList" shape as a 360 story's, but the bitmaps come
 * from the MTS media server.
 */
class MtsMedia : MyNews360Media() {

    override fun getMediaUrl(): String {
        return AppMts.getMediaUrlFormatted()
    }

    companion object {
        fun parseMtsMedia(parser: JsonParser?): ArrayList<out Media>? {
            // The factory makes the shared parser create MtsMedia items, so their URLs use the MTS
            // server.
            return MyNews360Media.parse(parser) { MtsMedia() }
        }
    }
}
