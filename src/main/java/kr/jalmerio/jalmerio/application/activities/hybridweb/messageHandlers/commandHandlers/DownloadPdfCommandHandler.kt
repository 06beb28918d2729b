/*
 * Answers a DownloadPdf command by decoding the file to bytes, keeping them in one field and
 * opening the system save dialog. The reply goes out at once with no result, before any location
 * is chosen. Later the activity passes the chosen Uri to writePdfDataToUri, which writes the bytes
 * and clears them.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.Intent
import android.net.Uri
import android.util.Base64
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

/**
 * Keeps the PDF and asks the user where to save it; HybridWebActivity hands the chosen location
 * to [writePdfDataToUri].
 */
class DownloadPdfCommandHandler(
    private val hybridWebActivity: HybridWebActivity
) : WebViewMessageHandler<DownloadPdfCommandHandler.DownloadPdf, Unit> {

    @Serializable
    data class DownloadPdf(
        override val __type: String,
        val fileName: String,
        val fileBase64Data: String
    ) : MessageData

    private var pdfData: ByteArray? = null

    override fun handle(messageData: DownloadPdf, completionHandler: (Unit?) -> Unit) {
        // Only one PDF is held at a time: a second request before the first is saved replaces its
        // bytes.
        pdfData = Base64.decode(messageData.fileBase64Data, Base64.DEFAULT)

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/pdf"
            putExtra(Intent.EXTRA_TITLE, messageData.fileName)
        }
        hybridWebActivity.runOnUiThread {
            hybridWebActivity.launchDocumentCreation(intent)
        }
        completionHandler(null)
    }

    fun writePdfDataToUri(uri: Uri) {
        // With no bytes pending, the call does nothing. The field is cleared even when no stream
        // opens.
        val data = pdfData ?: return
        hybridWebActivity.contentResolver.openOutputStream(uri)?.use { it.write(data) }
        pdfData = null
    }
}
