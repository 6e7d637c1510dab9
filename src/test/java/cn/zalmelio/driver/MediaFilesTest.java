/*
 * Drives MainActivity's bridge handlers for recording, photos, watermarking, scanning, dialing,
 * opening another app and downloads, playing the page through TestSupport.page and reading replies
 * with last and sent. The test also plays the system: it grants the latest permission request,
 * taps dialog buttons, writes real PNG bytes where camera or gallery intents point, and feeds
 * results back with receiveResult on the recorded request intent. setUp resets the FileProvider
 * cache and server state before building a fresh MainActivity, so one test's state does not carry
 * into the next. Native graphics mode makes bitmaps decode and watermark text really draw.
 */
package cn.zalmelio.driver;

import static cn.zalmelio.driver.TestSupport.SERVER;
import static cn.zalmelio.driver.TestSupport.idle;
import static cn.zalmelio.driver.TestSupport.last;
import static cn.zalmelio.driver.TestSupport.page;
import static cn.zalmelio.driver.TestSupport.sent;
import static cn.zalmelio.driver.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import backend.BackendServer;
import cn.zalmelio.driver.activity.CaptureActivity;
import cn.zalmelio.driver.activity.MainActivity;
import cn.zalmelio.driver.activity.PdfReaderActivity;
import cn.zalmelio.driver.activity.WaterMarkActivity;

/**
 * 录音、拍照、相册、水印、扫码、拨号与文件：页面经桥调用 MainActivity，测试扮演系统：回答权限，
 * 按记下的请求码回送相机、相册、水印页、扫码页的结果（receiveResult）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // 真解码图片、真画水印
public class MediaFilesTest {
    /**
     * Rebuilt for each test in setUp; web is the bridge view that page(), last() and sent() talk
     * to.
     */
    private Application app;
    private MainActivity main;
    private BridgeWebView web;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so any FileProvider URI made later maps to this
        // test's storage directories rather than to a mapping cached by an earlier test.
        TestSupport.resetFileProvider();
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The checkUpdate extra is false; setup() takes the activity through its lifecycle to
        // resumed, so the webview exists when it is looked up.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("checkUpdate", false)).setup().get();
        web = main.findViewById(R.id.webview);
    }

    /**
     * Looks the field up on the given class c, not on o.getClass(), so the caller must name the
     * declaring class; used to reach the recorder held inside MainActivity.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // 系统允许最近一次申请的权限
    private void allow() {
        // Grants every permission in the most recent request on the shadow app, then reports a
        // zero-filled result array, where 0 equals PERMISSION_GRANTED for each entry; idle() then
        // runs whatever the activity posts in response.
        PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(req.requestedPermissions);
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        idle();
    }

    // 提示框点“去设置”，再允许
    private void allowViaTip() {
        // The neutral button of the latest alert dialog leads on to a real permission request,
        // which allow() then grants, so this fits only when such a tip dialog is showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        allow();
    }

    private void click(int id) {
        // Clicks a view inside the latest dialog of any kind, such as the option buttons of the
        // chooser sheets, then drains the main looper.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    // 相机/相册写出的一张真图片（PNG）
    private static void photo(OutputStream out, int w, int h) throws Exception {
        // Fills a w×h bitmap with one opaque colour whose red is 20 and writes it as full-quality
        // PNG, closing the stream; the widths passed here are what the base64 width checks compare
        // against after scaling.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(20, 40, 120));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    // 页面收到的 base64 图片的宽
    private int widthOf(String handler) {
        // Decodes the "file" field of the newest message for handler as base64 image bytes and
        // returns its pixel width; last() first waits until at least one such message exists.
        byte[] b = Base64.decode(last(web, handler).getString("file"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length).getWidth();
    }

    private static String url(String path) {
        return "{\"url\":\"" + SERVER.getBaseUrl() + path + "\"}";
    }

    private String result(String data) {
        // Sends stopRecord with data and returns the "result" string of the newest stopRecord_call
        // reply.
        page(web, "stopRecord", data);
        return last(web, "stopRecord_call").getString("result");
    }

    @Test
    public void voiceRecordUploadDiscardMissingOther() throws Exception {
        // startRecord first shows a permission tip; after allowViaTip the handler answers "1" and
        // the recorder inside mediaUtils must be in the recording state.
        page(web, "startRecord", "{}");
        allowViaTip();
        assertEquals("1", last(web, "startRecord_call").getString("result"));
        Object media = field(main, MainActivity.class, "mediaUtils");
        MediaRecorder recorder = (MediaRecorder) field(media, media.getClass(), "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The shadow recorder writes no file, so the test writes 1234 bytes at its output path;
        // that size and the file name are what the upload check expects.
        File rec = new File(shadowOf(recorder).getOutputPath());   // 设备的录音机写出文件
        Files.write(rec.toPath(), new byte[1234]);
        String to = SERVER.getBaseUrl() + "voice/upload";
        // Type "1" uploads the file to url together with the ToUser_ and Duration_ fields and
        // answers "1"; the upload completes asynchronously, so the test polls the server's upload
        // list.
        assertEquals("1", result("{\"type\":\"1\",\"url\":\"" + to + "\",\"ToUser_\":\"u1\",\"Duration_\":\"5\"}"));
        waitFor(() -> !SERVER.getUploads().isEmpty());
        BackendServer.Upload up = SERVER.getUploads().get(0);
        // Joins path, file name, byte count and both form fields into one string so a mismatch
        // shows every value at once.
        assertEquals("voice/upload " + rec.getName() + " 1234 u1 5",
                up.path + " " + up.fileName + " " + up.size + " " + up.fields.get("ToUser_") + " " + up.fields.get("Duration_"));
        // 0 丢弃文件；之后 1 找不到文件答 -1；其它类型 -2
        assertEquals("0", result("{\"type\":\"0\"}"));
        assertFalse(rec.exists());
        assertEquals("-1", result("{\"type\":\"1\",\"url\":\"" + to + "\"}"));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("-2", result("{\"type\":\"2\"}"));
    }

    @Test
    public void callAssignPhoneDials() {
        // The handler answers status "1" before the user picks anything; the dial intent starts
        // only after the dialog's call option is clicked and the permission is granted.
        page(web, "callAssignPhone", "{\"phone\":\"13800138000\"}");
        assertEquals("1", last(web, "callAssignPhone_call").getString("status"));
        click(R.id.call_take_phonemun);
        allow();   // CALL_PHONE，授权后即拨号
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13800138000", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void photoFromCameraAndAlbumAsBase64() throws Exception {
        // Camera path: after the permission tip, the chooser's take-picture button starts an
        // intent whose EXTRA_OUTPUT URI the test writes through the content resolver, as a camera
        // app would.
        page(web, "getSystemStorage", "{\"name\":\"photo\"}");
        allowViaTip();
        click(R.id.cp_take_pic);
        IntentForResult cam = shadowOf(main).getNextStartedActivityForResult();
        // A 40×30 image is written; after the 0.9 scale the reply width is 40 × 0.9 = 36.
        photo(app.getContentResolver().openOutputStream(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 40, 30);
        shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertEquals(36, widthOf("getSystemStorage_call"));   // 缩放 0.9 后的 JPEG

        page(web, "getSystemStorage", "{\"name\":\"photo\"}");   // 权限已记住：直接出选择框
        click(R.id.cp_take_photo);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Gallery path: the picked image is a file in the cache dir returned as a file URI in the
        // result data; 200 px becomes 180 after the same scale, and because this reply comes
        // asynchronously the test waits for a second message before reading it.
        File picked = new File(main.getCacheDir(), "album.png");
        photo(new FileOutputStream(picked), 200, 100);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> sent(web, "getSystemStorage_call").size() == 2);
        assertEquals(180, widthOf("getSystemStorage_call"));
    }

    @Test
    public void openAppGaodeInstalledOrNot() {
        // openApp shows a dialog and confirming checks whether the target package is installed:
        // without it the reply is status "0" with a toast and no activity starts.
        String data = "{\"name\":\"高德地图\",\"url\":\"androidamap://route?dname=仓库\"}";
        page(web, "openApp", data);
        click(R.id.call_take_phonemun);
        assertEquals("0", last(web, "openApp_call").getString("status"));
        assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Installing a PackageInfo under the package name the handler looks for makes the same
        // call answer "1" and start ACTION_VIEW on the given url.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(gaode);
        page(web, "openApp", data);
        click(R.id.call_take_phonemun);
        assertEquals("1", last(web, "openApp_call").getString("status"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " androidamap://route?dname=仓库", open.getAction() + " " + open.getDataString());
    }

    @Test
    public void scanReturnsText() {
        // openScan asks for a permission first and, once granted, starts CaptureActivity for
        // result; building that activity from the same intent checks that it stays open, and the
        // reply wraps the scanned text under data with status 1.
        page(web, "openScan", "{}");
        allowViaTip();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get().isFinishing());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TB2024001"));
        assertEquals("{\"data\":\"TB2024001\",\"status\":1}", last(web, "openScan_call").toJSONString());
    }

    // 水印页：相机把照片写到它给的地址（或被取消），它盖上时间保存，以 44 返回
    private Intent waterMark(Intent start, boolean shot) throws Exception {
        // WaterMarkActivity is built from the intent MainActivity started it with and at once
        // starts a camera intent for result; when shot is true a 200×100 PNG is written to its
        // EXTRA_OUTPUT, and either way the camera result is fed back, after which the activity
        // must finish with code 44 and its result intent is returned for forwarding.
        WaterMarkActivity wm = Robolectric.buildActivity(WaterMarkActivity.class, start).setup().get();
        IntentForResult cam = shadowOf(wm).getNextStartedActivityForResult();
        if (shot) {
            photo(app.getContentResolver().openOutputStream(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 200, 100);
        }
        shadowOf(wm).receiveResult(cam.intent, shot ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        assertTrue(wm.isFinishing());
        assertEquals(44, shadowOf(wm).getResultCode());
        return shadowOf(wm).getResultIntent();
    }

    @Test
    public void waterMarkPhotoAsBase64() throws Exception {
        page(web, "waterMarkCamera", "{}");
        allowViaTip();
        IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        Intent back = waterMark(start.intent, true);
        // edit_one carries the path of the saved, marked image.
        Bitmap marked = BitmapFactory.decodeFile(back.getStringExtra("edit_one"));
        int white = 0;   // 左下角白色的时间字样
        // Samples 4000 pixels: x = i % 100 spans columns 0–99 and y = 60 + i / 100 spans rows
        // 60–99, the lower-left 100×40 block of the 200×100 photo; the base red is 20, so pixels
        // with red above 150 come from drawn text, and more than 20 of them count as a mark.
        for (int i = 0; i < 4000; i++) {
            white += Color.red(marked.getPixel(i % 100, 60 + i / 100)) > 150 ? 1 : 0;
        }
        assertTrue(white > 20);
        // Forwarding the intent with code 44 to MainActivity gives status 1 and the marked image
        // as base64, 200 × 0.9 = 180 px wide.
        shadowOf(main).receiveResult(start.intent, 44, back);
        assertEquals(1, last(web, "waterMarkCamera_call").getIntValue("status"));
        assertEquals(180, widthOf("waterMarkCamera_call"));

        page(web, "waterMarkCamera", "{}");   // 相机取消：水印页返回 "0"，页面得到 status 0
        start = shadowOf(main).getNextStartedActivityForResult();
        back = waterMark(start.intent, false);
        // On cancel edit_one is the string "0" instead of a path; MainActivity's reply comes
        // asynchronously here, hence the wait for a second message.
        assertEquals("0", back.getStringExtra("edit_one"));
        shadowOf(main).receiveResult(start.intent, 44, back);
        waitFor(() -> sent(web, "waterMarkCamera_call").size() == 2);
        assertEquals(0, last(web, "waterMarkCamera_call").getIntValue("status"));
    }

    @Test
    public void filesPdfPngAndOther() throws Exception {
        // A minimal PDF with one page object is served at f/a.pdf; openPdf starts
        // PdfReaderActivity, which downloads it, and the PDFView reports one page once loading
        // finishes off the main thread.
        SERVER.putFile("f/a.pdf", ("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R] /Count 1 >> endobj\n"
                + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n%%EOF\n").getBytes());
        page(web, "openPdf", url("f/a.pdf"));
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PDFView view = reader.findViewById(R.id.pdfView);
        waitFor(() -> view.getPageCount() == 1);
        assertEquals(1, reader.getCacheDir().listFiles((d, n) -> n.endsWith(".pdf")).length);   // 存在缓存目录里
        // 地址连不上（本机关闭的端口）：提示
        int closed;
        // Binding port 0 picks a free local port; closing the socket leaves nothing listening
        // there, so the reader's download fails and it shows the load-failure toast.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Robolectric.buildActivity(PdfReaderActivity.class, new Intent(app, PdfReaderActivity.class)
                .putExtra("pdfurl", "http://127.0.0.1:" + closed + "/a.pdf")).setup();
        waitFor(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        page(web, "download", url("f/a.pdf"));   // 先授权；.pdf 也打开阅读页
        allowViaTip();
        // For a .pdf the download handler starts PdfReaderActivity and answers status "1".
        assertEquals(PdfReaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", last(web, "download_call").getString("status"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();   // .png 下载后存进相册目录
        photo(png, 60, 20);
        SERVER.putFile("f/b.png", png.toByteArray());
        page(web, "download", url("f/b.png"));
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The save is asynchronous, so the wait requires exactly one file in the pictures
        // directory that also decodes as a bitmap; the saved image keeps its 60 px width.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && BitmapFactory.decodeFile(dir.listFiles()[0].getPath()) != null);
        assertEquals(60, BitmapFactory.decodeFile(dir.listFiles()[0].getPath()).getWidth());

        // c.doc is never put on the server, so the toast here comes from the extension check.
        page(web, "download", url("f/c.doc"));
        assertEquals("该类型文件不支持下载", ShadowToast.getTextOfLatestToast());
    }
}
