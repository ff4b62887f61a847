package jv.objectGui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ItemEvent;

import jv.loader.PsCategoryList_IP;

import org.junit.Test;

/**
 * The constraints "Left Fill" and "Right Fill*2" of the category dialog: side by side,
 * the entry list twice as wide as the category list, both filling the height; and the lists'
 * selection.
 */
public class GuiStackLayoutTest {
	@Test
	public void weightsOfCategoryLists() {
		PsCategoryList_IP panel = new PsCategoryList_IP();
		panel.setCategories(new String[] {"Surfaces", "Curves"},
			new String[][] {{"Torus", "Sphere"}, {"Helix"}});
		Frame frame = new Frame();
		frame.add("Center", panel);
		frame.pack();
		try {
			// The size is set after pack so the lists share a known width of 620.
			frame.setSize(620, 400);
			frame.validate();
			// Components: title, header labels, lists, selection.
			Container lists = (Container)panel.getComponent(2);
			Component category = lists.getComponent(0);
			Component entry = lists.getComponent(1);
			// Two pixels of tolerance allow for rounding when the width is split 1 : 2.
			assertEquals(2.*category.getWidth(), entry.getWidth(), 2.);
			// There is a 2 pixel gap between the lists, and nothing else in the row.
			assertEquals(lists.getWidth(), category.getWidth()+2+entry.getWidth());
			assertEquals(category.getX()+category.getWidth()+2, entry.getX());
			assertEquals(lists.getHeight(), entry.getHeight());
			assertEquals(entry.getY(), category.getY());

			// Deselecting the chosen category keeps it and its entries.
			List list = (List)category;
			list.select(1);
			// select fires no event, so the listener is called as a click would call it.
			list.getItemListeners()[0].itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, "Curves", ItemEvent.SELECTED));
			list.deselect(1);
			list.getItemListeners()[0].itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, "Curves", ItemEvent.DESELECTED));
			assertEquals("Curves", panel.getSelectedCategory());
			assertArrayEquals(new String[] {"Helix"}, ((List)entry).getItems());
		} finally {
			frame.dispose();
		}
	}
}
