package scoped.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.inject.Provider;

import org.junit.Test;

public class DoubleCheckTest {

    @Test
    public void callsItsDelegateOnceEvenForNull() {
        final int[] calls = {0};
        Provider<Object> provider = DoubleCheck.of(() -> {
            calls[0]++;
            return null;
        });
        assertNull(provider.get());
        assertNull(provider.get());
        assertEquals(1, calls[0]);
        assertSame(provider, DoubleCheck.of(provider));
    }

    @Test(expected = IllegalStateException.class)
    public void aReentrantCallGivingAnotherResultFails() {
        final Provider<Object>[] self = new Provider[1];
        final int[] depth = {0};
        self[0] = DoubleCheck.of(() -> {
            if (depth[0]++ == 0) {
                self[0].get();
            }
            return new Object();
        });

        self[0].get();
    }
}
