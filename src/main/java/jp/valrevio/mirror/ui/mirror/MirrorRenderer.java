/*
 * Draws preview frames that the Mirror writes into a SurfaceTexture onto a full-screen quad,
 * optionally mirrored left to right. The constructor prepares the vertex data, and
 * onSurfaceCreated compiles the shaders and creates the external texture and its SurfaceTexture,
 * then passes the SurfaceTexture to Mirror.open. onSurfaceChanged sizes and centres the viewport
 * from the preview size and then starts the preview. Each new frame makes the listener request a
 * render, and onDrawFrame latches that frame with updateTexImage and draws it. mFlipHorizontal is
 * written by flipHorizontal and read on the GL thread, so it is volatile.
 */
package jp.valrevio.mirror.ui.mirror;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.valrevio.mirror.model.Mirror;
import jp.valrevio.mirror.model.MirrorSize;
import jp.valrevio.mirror.widget.MirrorGLSurfaceView;

public class MirrorRenderer implements GLSurfaceView.Renderer {

    /**
     * Passes the clip-space position and the texture coordinate through unchanged.
     */
    private static final String VERTEX_SHADER_SOURCE =
        "attribute vec4 position;" +
        "attribute vec2 texcoord;" +
        "varying vec2 texcoordVarying;" +
        "void main() {" +
        "    gl_Position = position;" +
        "    texcoordVarying = texcoord;" +
        "}";

    /**
     * External OES samplers are what a SurfaceTexture-backed texture needs. The "\n" matters
     * because a preprocessor directive must sit on its own line, while the rest can run together.
     */
    private static final String sFragmentShaderSource =
        "#extension GL_OES_EGL_image_external : require\n" +
        "precision mediump float;" +
        "varying vec2 texcoordVarying;" +
        "uniform samplerExternalOES texture;" +
        "void main() {" +
        "    gl_FragColor = texture2D(texture, texcoordVarying);" +
        "}";

    /**
     * The corners are in triangle-strip order (top-left, bottom-left, top-right, bottom-right) and
     * cover all of clip space at z = 0.
     */
    private static final float VERTICES[] = {
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            1.0f, -1.0f, 0.0f
    };

    /**
     * Pairs with VERTICES by index, like TEXCOORDS, but t runs the opposite way across the screen
     * (top-left gets t=0, top-right t=1), which mirrors the image horizontally.
     */
    private static final float TEXCOORDS_FLIP_HORIZONTAL[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    /**
     * s runs down the screen and t across it, so the image is drawn with its axes swapped. That is
     * why onSurfaceChanged treats the preview height as the on-screen width.
     */
    private static final float TEXCOORDS[] = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f
    };

    private int mProgramId;
    /**
     * Bound as GL_TEXTURE_EXTERNAL_OES, and the SurfaceTexture created in setupTexture writes
     * frames into it.
     */
    private int mTextureId;
    /**
     * Toggled by flipHorizontal on the caller's thread and read once per frame on the GL thread.
     */
    private volatile boolean mFlipHorizontal = false;
    /**
     * The buffers are direct and in native byte order so GL can read them through
     * glVertexAttribPointer.
     */
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexcoordBuffer;
    private FloatBuffer mTexcoordFlipHorizontalBuffer;
    private SurfaceTexture mSurfaceTexture;
    private MirrorGLSurfaceView mMirrorView;


    /**
     * コンストラクタ。
     *
     * @param view   MirrorGLSurfaceViewのインスタンス
     */
    public MirrorRenderer(MirrorGLSurfaceView view) {
        mMirrorView = view;
        // Allocates 4 bytes per float. position(0) rewinds after put so GL starts reading at the
        // first vertex.
        mVertexBuffer = ByteBuffer.allocateDirect(
                VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mVertexBuffer.put(VERTICES)).position(0);

        mTexcoordBuffer = ByteBuffer.allocateDirect(
                TEXCOORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTexcoordBuffer.put(TEXCOORDS)).position(0);

        mTexcoordFlipHorizontalBuffer = ByteBuffer.allocateDirect(
                TEXCOORDS_FLIP_HORIZONTAL.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTexcoordFlipHorizontalBuffer.put(TEXCOORDS_FLIP_HORIZONTAL)).position(0);
    }


    /**
     * サーフェス生成コールバック。
     *
     * @param gl        {@link GL10}のインスタンス
     * @param config    {@link EGLConfig}のインスタンス
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // The order matters: the SurfaceTexture must exist before it is handed to Mirror.open.
        setupShader();
        setupTexture();

        Mirror mirror = mMirrorView.getMirror();
        mirror.open(mSurfaceTexture);
    }


    /**
     * サーフェスサイズ変更コールバック
     * カメラの設定を行う。
     *
     * @param gl        {@link GL10}のインスタンス
     * @param width     サーフェスのwidth
     * @param height    サーフェスのheight
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Mirror mirror = mMirrorView.getMirror();
        mirror.setup(width, height);

        // The preview size is read only after setup has been given the surface dimensions. When it
        // is null, no viewport is set and the preview is not started.
        MirrorSize size = mMirrorView.getMirror().getPreviewSize();
        if (size != null) {
            float ratio;
            // Scales the rotated preview by one ratio. For example, with a 1080x1800 surface and a
            // 1920x1080 preview, 0 > -120 gives ratio 1080/1080 = 1, a viewport of 1080x1920, x =
            // 0 and y = -60, which centres it and crops 60 px at the top and bottom.
            if ((width - size.height) > (height - size.width)) {
                // lcdよりも高さが大きくなる場合
                ratio = (float) width / (float) size.height;
            } else {
                // ldcよりも幅が大きくなる場合
                ratio = (float) height / (float) size.width;
            }
            int viewport_w = (int) ((float) size.height * ratio);
            int viewport_h = (int) ((float) size.width * ratio);
            // A negative offset centres a viewport larger than the surface. The integer division
            // truncates toward zero.
            int x = (viewport_w - width) * -1 / 2;
            int y = (viewport_h - height) * -1 / 2;
            GLES20.glViewport(x, y, viewport_w, viewport_h);
            mirror.startPreview();
        }
    }


    /**
     * フレーム更新コールバック。
     * プレビューの表示を行う。
     *
     * @param gl    {@link GL10}のインスタンス
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // updateTexImage latches the newest frame into mTextureId and must run on this GL thread.
        // It is skipped until setupTexture has created the SurfaceTexture.
        synchronized (MirrorRenderer.this) {
            if (mSurfaceTexture != null) mSurfaceTexture.updateTexImage();
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);

        // Locations are looked up every frame from the linked program. The sampler is set to unit
        // 0 to match glActiveTexture(GL_TEXTURE0).
        int glPosition = GLES20.glGetAttribLocation(mProgramId, "position");
        int glTexCoord = GLES20.glGetAttribLocation(mProgramId, "texcoord");
        int glTexture = GLES20.glGetUniformLocation(mProgramId, "texture");

        GLES20.glEnableVertexAttribArray(glPosition);
        GLES20.glEnableVertexAttribArray(glTexCoord);
        GLES20.glUniform1i(glTexture, 0);
        // Each vertex has 3 tightly packed floats (stride 0), and each texcoord has 2.
        GLES20.glVertexAttribPointer(glPosition, 3, GLES20.GL_FLOAT, false, 0, mVertexBuffer);

        if (mFlipHorizontal) {
            GLES20.glVertexAttribPointer(
                    glTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexcoordFlipHorizontalBuffer);
        } else {
            GLES20.glVertexAttribPointer(
                    glTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexcoordBuffer);
        }
        // Four strip vertices make two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFlush();
    }


    /**
     * テクスチャのセットアップ
     * SurfaceTexture.OnFrameAvailableListenerに登録する。
     */
    private void setupTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // When the surface is recreated, the previous SurfaceTexture is released before a new one
        // is bound to the new texture id.
        if (mSurfaceTexture != null) mSurfaceTexture.release();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // Each frame that becomes available triggers a render request, so drawing follows frame
        // arrival.
        mSurfaceTexture.setOnFrameAvailableListener(new MirrorTextureOnFrameAvailableListener());
    }


    /**
     * 左右反転のフラグをセットする。
     */
    public void flipHorizontal() {
        // Takes effect on the next frame that onDrawFrame draws.
        mFlipHorizontal = !mFlipHorizontal;
    }


    /**
     * シェーダーをセットアップする。
     */
    private void setupShader() {
        // status is reused by both compile checks. A failure throws IllegalStateException on the
        // GL thread.
        int[] status = new int[1];
        int vs_h = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vs_h, VERTEX_SHADER_SOURCE);
        GLES20.glCompileShader(vs_h);
        GLES20.glGetShaderiv(vs_h, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("Vertex shader compile failed.");
        }

        int fs_h = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fs_h, sFragmentShaderSource);
        GLES20.glCompileShader(fs_h);
        GLES20.glGetShaderiv(fs_h, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("Fragment shader compile failed.");
        }

        mProgramId = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgramId, vs_h);
        GLES20.glAttachShader(mProgramId, fs_h);
        GLES20.glLinkProgram(mProgramId);
        // The program stays current for every onDrawFrame, since no other program is ever bound.
        GLES20.glUseProgram(mProgramId);
    }


    /**
     * SurfaceTextureにリスナとして登録するためのクラス。
     */
    private class MirrorTextureOnFrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // This can run off the GL thread; requestRender only wakes the GL thread to call
            // onDrawFrame.
            mMirrorView.requestRender();
        }
    }
}
