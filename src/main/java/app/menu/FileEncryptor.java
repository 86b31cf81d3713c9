/*
 * Encrypts a file into another file, and decrypts an input stream into a file, with DES through
 * javax.crypto, using the provider's default mode and padding. The key string comes from App: the
 * constructor fills app.lastToken from App.ekey() if it is null, and every instance created
 * afterwards reuses that same value unless something resets it. Both methods return true on
 * success and false after printing the stack trace of a caught exception.
 */
package app.menu;

import android.util.Log;

import com.renlerel.videolivewallpaper.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptor {



    public String key;

    public FileEncryptor() {
        super();
        App app = App.instance;
        // Computes the key once and stores it on the shared App instance, so files encrypted by
        // one instance can be decrypted by another.
        if(app.lastToken==null) {
            app.lastToken = App.ekey();
        }
        this.key = app.lastToken;
    }

    public boolean encryptFile(File forEncFile, File nenencFile){
        try {




            FileInputStream inFile = new FileInputStream(forEncFile);
            BufferedInputStream mBufInFile = new BufferedInputStream(inFile);

            FileOutputStream fOut = new FileOutputStream(nenencFile);
            BufferedOutputStream mBufOut = new BufferedOutputStream(fOut, 1024);

            // The key string is turned into bytes with the platform's default charset; DES uses
            // the first 8 bytes and init throws InvalidKeyException if there are fewer.
            SecretKey skey = new SecretKeySpec(key.getBytes(), "DES");

            Cipher ecipher = Cipher.getInstance("DES");
            ecipher.init(Cipher.ENCRYPT_MODE, skey);
            // Encrypted bytes go straight to fOut through the cipher; close() writes the final
            // padded block, so without it the tail of the file would be lost.
            CipherOutputStream cos = new CipherOutputStream( fOut, ecipher);

            byte[] data= new byte[1024];

            int len;
            // Copies the input in chunks of up to 1024 bytes until read returns -1 at end of file.
            while ((len = mBufInFile.read(data)) != -1) {
                cos.write(data, 0, len);
            }
            cos.flush();
            cos.close();
            mBufInFile.close();
            // the plain file goes only once its encrypted copy is complete
            if(forEncFile.exists()){
                forEncFile.delete();
            }
            return true;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when one of the exceptions above was caught.
        return false;

    }

    public boolean decryptToFile(InputStream in, String destination){
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destination);
            SecretKey skey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher dcipher = Cipher.getInstance("DES");
            dcipher.init(Cipher.DECRYPT_MODE, skey);

            // Decrypts while it is read; the last block's padding is removed when the end of the
            // stream is reached.
            CipherInputStream dcis = new CipherInputStream(in, dcipher);

            // The whole decrypted content is collected in memory and written to the destination in
            // one call, so memory use grows with the file size.
            ByteArrayOutputStream dcob = new ByteArrayOutputStream();

            byte[] buf1 = new byte[1024];
            while (true) {
                int readcount = dcis.read(buf1, 0, 1024);
                if (readcount == -1) {
                    break;
                }
                dcob.write(buf1, 0, readcount);
            }

            dcob.flush();

            byte[] data = dcob.toByteArray();
            Log.d("decrypt", "data="+ new String(data, "UTF-8").trim());
            out.write(data);

            // The caller's stream is closed here only on success; on an exception it is left open.
            if(in!=null) {
                in.close();
            }

            dcis.close();

            return true;

        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the destination file is closed whether decryption succeeded
            // or failed.
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return false;
    }



}
