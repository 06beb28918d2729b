package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.os.Message

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * WebView 의 [WebChromeClient.onCreateWindow] 콜백 함수로 전달된
 * [Message] 객체를 보관하는 저장소입니다.
 *
 * 이 저장소는 다음과 같은 책임을 갖습니다:
 * - [Message] 객체 보관
 * - [Message] 객체에 접근하기 위한 [String] 형식의 key 반환.
 * - [Message] 객체 단발성 retrieve (한번 꺼내면 삭제)
 */
class WebViewCreateWindowMessageBox {
    /**
     * The concurrent map lets push and pop run on different threads.
     */
    private val store = ConcurrentHashMap<String, Message>()

    fun push(message: Message): String {
        val key = UUID.randomUUID().toString()
        store[key] = message
        return key
    }

    fun pop(key: String): Message? {
        // Removal makes retrieval one-shot, so a second pop with the same key returns null.
        return store.remove(key)
    }

    companion object {
        /**
         * One instance shared across the whole process.
         */
        val shared = WebViewCreateWindowMessageBox()
    }
}
