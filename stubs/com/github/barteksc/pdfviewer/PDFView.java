package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PDF 渲染库的简单替身（原库无处可取，不渲染页面）：load() 记下文件与默认页，
 * 页数按文件中 "/Type /Page"（不含 "/Pages"）对象计数。
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private File file;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void resetZoom() {
    }

    // 已加载文件的页数，未加载或读不出为 0
    public int getPageCount() {
        if (file == null) {
            return 0;
        }
        try {
            // This stub rereads the file on each call and counts page markers in the raw bytes,
            // whereas the library asks the parsed document.
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            int n = 0;
            while (m.find()) {
                n++;
            }
            return n;
        } catch (IOException e) {
            return 0;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * Ignored in this stub, as is the scroll handle in scrollHandle.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.currentPage = defaultPage;
        }
    }
}
