/*
 * Hands an existing PDF file to the Android print framework. onLayout reports a single document
 * with an unknown page count. onWrite streams the file's bytes unchanged to the destination,
 * ignores the requested page ranges and reports ALL_PAGES as written. The file must already exist
 * at pdfPath when printing starts.
 */
package com.dorsanix.client.component.utils.print;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把已生成的 PDF 文件交给系统打印。
 */
public class ITextPrintDocumentAdapter extends PrintDocumentAdapter {
    private final String pdfPath;

    public ITextPrintDocumentAdapter(Context context, String pdfPath) {
        this.pdfPath = pdfPath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // No page count is set, so the framework treats it as unknown.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_document.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // Passing true when the attributes changed tells the framework the layout changed, so it
        // requests a fresh write.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(pdfPath);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Cancellation is checked before each 8 KB chunk, so a cancelled job can leave
                // partial output in the destination.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, len);
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Any read or write error, including a missing file, ends in onWriteFailed with the
            // exception message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
