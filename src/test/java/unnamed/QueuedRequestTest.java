/*
 * Checks that addUnique matches transfers by URL text: two HttpTransfers holding equal but
 * distinct strings leave one item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueuedRequestTest {

    @Test
    public void aSecondConfigWithTheSameHostTextIsNotAdded() {
        QueuedRequest store = new QueuedRequest();
        HttpTransfer first = new HttpTransfer();
        // new String makes the two URLs different objects, so a match by reference would add both.
        first.setUrl(new String("http://portal.example/a"));
        HttpTransfer second = new HttpTransfer();
        second.setUrl(new String("http://portal.example/a"));
        store.addUnique(first);
        store.addUnique(second);
        assertEquals(1, store.items.size());
    }
}
