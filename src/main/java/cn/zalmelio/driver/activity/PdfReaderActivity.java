/*
 * Downloads a PDF from the URL in the "pdfurl" intent extra into the app cache directory and then
 * shows it in a PDFView. The download goes through HttpOkhUtils with an OkHttp Callback. A failure
 * only shows a toast on the UI thread. A response is copied into the file first, and the view
 * loads that file only after the copy has finished and its streams are closed.
 */
package cn.zalmelio.driver.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.util.HttpOkhUtils;
import cn.zalmelio.driver.util.Log.LogUtils;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PdfReaderActivity extends AppCompatActivity {
    private PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        pdfView = findViewById(R.id.pdfView);
        String pdfUrl = getIntent().getStringExtra("pdfurl");
        LogUtils.d("pdf  : "+pdfUrl);
        // The file is named after the current millisecond time, e.g. "<cacheDir>/<millis>.pdf", so
        // each later open normally writes a new file rather than reusing an earlier one.
        String outFilePath = getCacheDir().getPath() + "/" + System.currentTimeMillis() + ".pdf";
        LogUtils.d("outFilePath   " + outFilePath);
        HttpOkhUtils.getInstance().download(pdfUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure only this toast is shown (on the UI thread), and no file is written.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PdfReaderActivity.this,"加载失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // 应答的输入流与文件流用完即关（关输入流即关应答），拷贝出错时也关
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(new File(outFilePath))) {
                    // The body is copied in 2048-byte chunks until read returns -1. Only the first
                    // len bytes of each chunk are written, so a last partial read of, say, 500
                    // bytes adds no stale buffer data.
                    byte[] b = new byte[2048];
                    int len;
                    while ((len = is.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.flush();
                }
                // This runs after the try block has closed both streams, so the viewer opens a
                // complete, flushed file.
                pdfView.fromFile(new File(outFilePath))          // 所加载的PDF文件
                        .defaultPage(0)                     // 默认展示第几页
                        .enableAnnotationRendering(true)    // 在PDF文件中渲染注释
                        .scrollHandle(null)                 // 设置滚动条
                        .load();                            // 加载
                pdfView.resetZoom();                        // 缩放重构
                // Current page numbers start at 0, so adding 1 turns the first page into "1".
                String max = String.valueOf(pdfView.getPageCount() + 1);
                String now = String.valueOf(pdfView.getCurrentPage() + 1);


            }


        });
    }

}
