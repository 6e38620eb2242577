package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AttributeStoreTest {

    @Test
    public void aSecondConfigWithTheSameHostTextIsNotAdded() {
        AttributeStore store = new AttributeStore();
        NetworkConfig first = new NetworkConfig();
        first.setProxyHost(new String("http://portal.example/a"));
        NetworkConfig second = new NetworkConfig();
        second.setProxyHost(new String("http://portal.example/a"));
        store.addUnique(first);
        store.addUnique(second);
        assertEquals(1, store.items.size());
    }
}
