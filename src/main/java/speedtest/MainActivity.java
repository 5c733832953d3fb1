/*
 * Runs one download test per button tap on a new thread and posts the results back with
 * runOnUiThread. Latency is the time from opening the connection to having the response status.
 * Speed is measured only over the body read after that point.
 */
package speedtest;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.shuttlevpn.free.proxy.gaming.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Speed test: downloads the test file at R.string.speedtest_url and shows the latency (time to
 * the response) and the download speed.
 */
public class MainActivity extends AppCompatActivity {
    private TextView latencyText;
    private TextView speedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtest);
        latencyText = findViewById(R.id.txtLatency);
        speedText = findViewById(R.id.txtSpeed);
        findViewById(R.id.btnStartTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTest();
            }
        });
    }

    private void runTest() {
        latencyText.setText("");
        speedText.setText("");
        final String url = getString(R.string.speedtest_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.nanoTime();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 is treated like a network error and ends in the
                    // unreachable message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + connection.getResponseCode());
                    long responded = System.nanoTime();
                    long bytes = 0;
                    byte[] buffer = new byte[16384];
                    InputStream in = connection.getInputStream();
                    // Counts bytes until read returns -1 at the end of the stream; the data itself
                    // is discarded.
                    for (int n; (n = in.read(buffer)) > 0; )
                        bytes += n;
                    in.close();
                    // Converts nanoseconds to whole milliseconds, truncating: 1,499,999 ns gives 1
                    // ms.
                    final long latencyMs = (responded - start) / 1000000;
                    // Bits per nanosecond times 1000 is megabits per second. For example,
                    // 10,000,000 bytes are 80,000,000 bits; times 1000 and over 2,000,000,000 ns,
                    // that gives 40. The max keeps the divisor at least 1, so an empty or instant
                    // body still gives a finite value.
                    final double mbps = bytes * 8 * 1000.0 / Math.max(System.nanoTime() - responded, 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            latencyText.setText(getString(R.string.latency, latencyMs));
                            speedText.setText(getString(R.string.download_speed, mbps));
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the latency line shows the error; the speed line stays blank
                            // from the reset at the start.
                            latencyText.setText(R.string.server_unreachable);
                        }
                    });
                }
            }
        }).start();
    }
}
