/*
 * Opens a base64 PDF sent from the web view. On the UI thread it decodes the data, writes it to
 * the cache directory, exposes it through a FileProvider content URI and starts an external
 * viewer. If that fails it tries an untyped view intent, and then shows a toast.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class ShowPdfViewerCommandHandler(
    private val hybridWebActivity: HybridWebActivity
) : WebViewMessageHandler<ShowPdfViewerCommandHandler.ShowPdfViewer, Unit> {

    @Serializable
    data class ShowPdfViewer(
        override val __type: String,
        val fileName: String,
        val fileBase64Data: String
    ) : MessageData

    override fun handle(messageData: ShowPdfViewer, completionHandler: (Unit?) -> Unit) {
        hybridWebActivity.runOnUiThread {
            val pdfData = Base64.decode(messageData.fileBase64Data, Base64.DEFAULT)
            // Keep only the last path segment so the file stays inside the cache directory
            val file = File(hybridWebActivity.cacheDir, File(messageData.fileName).name)
            // Reusing a file name overwrites the earlier cached copy.
            file.writeBytes(pdfData)

            // getUriForFile throws IllegalArgumentException unless this authority names a
            // FileProvider whose configured paths include the cache directory.
            val uri = FileProvider.getUriForFile(
                hybridWebActivity,
                "kr.jalmerio.jalmerio.fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // The read grant lets the viewer open the content URI, and NO_HISTORY keeps the
                // viewer off the back stack.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
            }

            try {
                hybridWebActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Retries with only the URI, so the type is resolved from the content provider.
                val fallbackIntent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    hybridWebActivity.startActivity(fallbackIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        hybridWebActivity,
                        "PDF를 열 앱이 없습니다.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Off the UI thread, runOnUiThread only queues the block, so this may run before the PDF
        // is written or opened.
        completionHandler(null)
    }
}
