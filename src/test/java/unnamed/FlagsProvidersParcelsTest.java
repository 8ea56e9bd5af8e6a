package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FlagsProvidersParcelsTest {

    @Test
    public void flagHoldersAnswerTheirDeclaredFlagsThroughOneSharedProvider() {
        // Each holder hands out one shared instance, so two calls must give the very same object.
        assertSame(EnabledFlagHolder.INSTANCE.get(), EnabledFlagHolder.INSTANCE.get());
        assertSame(GateFlagsHolderB.INSTANCE.get(), GateFlagsHolderB.INSTANCE.get());
        assertSame(FeatureFlagsProvider.INSTANCE.get(), FeatureFlagsProvider.INSTANCE.get());
        assertTrue(GateFlagsHolder.enableAndReturnTrue());
        assertFalse(new MeasurementFlags().isFileLockStateCheckEnabled());
    }

    @Test
    public void lazyProviderAsksOnceAndTheFactoryMakesANewHandlerEachTime() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier returns null, and the provider must still not call it again: a null result
        // is kept like any other.
        LazyProvider<String> nothing = new LazyProvider<>(() -> {
            calls.incrementAndGet();
            return null;
        });
        assertNull(nothing.get());
        assertNull(nothing.get());
        assertEquals(1, calls.get());

        Context context = RuntimeEnvironment.getApplication();
        HandlerOptions options = new HandlerOptions();
        ContextFactory factory = ContextFactory.create(() -> context, () -> options);
        ContextHandler first = factory.get();
        // The factory builds a new handler on each get, but every handler gets the context and
        // options the suppliers return.
        assertNotSame(first, factory.get());
        assertSame(context, first.context);
        assertSame(options, first.options);
    }

    @Test
    public void descriptorsCompareByNameAndProperties() {
        assertEquals(FieldDescriptor.ofName("amount"), new FieldDescriptor("amount", Collections.emptyMap()));
        assertEquals(FieldDescriptor.ofName("amount").hashCode(), new FieldDescriptor("amount", Collections.emptyMap()).hashCode());
        // Equality covers the property map as well as the name, so one extra property makes the
        // descriptors differ.
        assertNotEquals(FieldDescriptor.ofName("amount"),
                new FieldDescriptor("amount", Collections.singletonMap(String.class, "tag")));
    }

    @Test
    public void readsAParcelledRecordAndSkipsUnknownFields() {
        Bundle extras = new Bundle();
        extras.putString("origin", "app");
        Parcel parcel = Parcel.obtain();
        int object = begin(parcel, ParcelReader.OBJECT_HEADER);
        // A field header keeps the field id in the low 16 bits and its byte size in the high 16: 1
        // | (8 << 16) is 0x00080001, field 1 followed by an 8-byte long.
        parcel.writeInt(1 | (8 << 16));
        parcel.writeLong(42L);
        parcel.writeInt(2 | (8 << 16));
        parcel.writeLong(7L);
        parcel.writeInt(3 | (4 << 16));
        parcel.writeInt(1);
        // The creator does not know field 99; the length written by end lets it jump past the
        // string.
        int unknown = begin(parcel, 99);
        parcel.writeString("ignored");
        end(parcel, unknown);
        int name = begin(parcel, 4);
        parcel.writeString("first");
        end(parcel, name);
        int bundle = begin(parcel, 7);
        parcel.writeBundle(extras);
        end(parcel, bundle);
        int last = begin(parcel, 8);
        parcel.writeString("fourth");
        end(parcel, last);
        end(parcel, object);
        parcel.setDataPosition(0);

        ParcelRecord record = (ParcelRecord) new RecordParcelCreator().createFromParcel(parcel);
        assertEquals(42L, record.firstLong);
        assertEquals(7L, record.secondLong);
        assertTrue(record.flag);
        assertEquals("first", record.firstString);
        // No field carries the second string, so it stays null.
        assertNull(record.secondString);
        assertEquals("app", record.bundle.getString("origin"));
        assertEquals("fourth", record.fourthString);

        parcel.setDataPosition(0);
        // The first header now holds id 0x1234 instead of the object header, and that must make
        // the creator throw.
        parcel.writeInt(0x1234 | (0xFFFF << 16));
        parcel.setDataPosition(0);
        assertThrows(IllegalArgumentException.class, () -> new RecordParcelCreator().createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void certificatesStubFindsItsLocalObjectAndProxiesOthers() {
        GoogleCertificatesApiStub local = new GoogleCertificatesApiStub() {
        };
        assertSame(local, GoogleCertificatesApiStub.asInterface(local));
        Binder remote = new Binder();
        IGoogleCertificatesApi proxy = GoogleCertificatesApiStub.asInterface(remote);
        assertTrue(proxy instanceof GoogleCertificatesApiProxy);
        assertSame(remote, proxy.asBinder());
        assertNull(GoogleCertificatesApiStub.asInterface(null));
    }

    /**
     * A size of 0xFFFF in the high half says the real length follows as its own int. A placeholder
     * 0 goes there, and the returned position is where the payload starts.
     */
    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(id | (0xFFFF << 16));
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder, which gets the payload length in bytes. The position then
        // goes back to the end so writing continues after the field.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
