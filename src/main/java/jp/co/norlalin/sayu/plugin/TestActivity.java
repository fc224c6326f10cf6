/*
 * Manual check of wav conversion. onCreate copies two bundled assets into app-private storage,
 * converts test.aiff to test.wav with ASLib.convertToWav, and plays the wav, or shows a red toast
 * if conversion fails. The copy helper uses a 4096-byte buffer that exists only between
 * beginCopyAssetsToLocal and endCopyAssetsToLocal, so copyAssetsToLocal must run between those two
 * calls.
 */
package jp.co.norlalin.sayu.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.github.johnpersano.supertoasts.SuperToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.Util;

public class TestActivity extends Activity {
    //	メンバ
    private MediaPlayer mp = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        //	Assetsをローカルへコピー
        beginCopyAssetsToLocal();
        try {
            copyAssetsToLocal(this, "test.aiff");
            copyAssetsToLocal(this, "test2.zdef");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Drops the buffer even when a copy throws.
            endCopyAssetsToLocal();
        }

        //	エンコード
        String src_fname = Env.LOCAL_DOCUMENT_PATH + "test.aiff";
        String dst_fname = Env.LOCAL_DOCUMENT_PATH + "test.wav";
        boolean ret = ASLib.convertToWav(src_fname, dst_fname);

        if (ret) {
            //	wav再生
            try {
                mp.setDataSource(dst_fname);
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Util.showSuperToast(this, "コンバート失敗", SuperToast.Background.RED, SuperToast.Duration.MEDIUM);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the activity is torn down.
        mp.release();
    }

    //	Assetsコピー用
    private byte[] copyAssetsBuffer;

    private void beginCopyAssetsToLocal() {
        copyAssetsBuffer = new byte[4096];
    }

    private void endCopyAssetsToLocal() {
        copyAssetsBuffer = null;
        System.gc();
    }

    //	ローカルフォルダへバイナリコピー
    private void copyAssetsToLocal(Context ctx, String fname) throws IOException {
        AssetManager as = ctx.getResources().getAssets();
        //	入力
        InputStream input = as.open(fname);
        if (null == input) {
            return;
        }
        //	出力
        FileOutputStream output = ctx.openFileOutput(fname, Context.MODE_PRIVATE);
        int n = 0;
        // Copies in buffer-sized chunks until read returns -1. Only n bytes are written each time,
        // so a 10000-byte asset is written as 4096, 4096 and 1808 bytes, without stale buffer
        // contents.
        while (-1 != (n = input.read(copyAssetsBuffer)))
        {
            output.write(copyAssetsBuffer, 0, n);
        }
        input.close();
        output.close();
    }

}
