/*
 * Saves twelve pictures through DatabaseService and reads them back in pages of ten, in the order
 * they were saved, with face names joined by commas. It also checks that a page past the end gives
 * null and that deleting one by id removes it from lookups and paging.
 */
package cn.fensalin.hairstyle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.vo.AdPictureVO;
import cn.fensalin.hairstyle.vo.Face;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DatabaseServiceTest extends AppTestBase {

	private static Face face(String name) {
		Face f = new Face();
		f.setfName(name);
		return f;
	}

	@Test
	public void savedPicturesComeInPagesOfTenAndLeaveById() {
		DatabaseService ds = new DatabaseService(app);
		for (int i = 0; i < 12; i++) {
			AdPictureVO vo = new AdPictureVO();
			vo.setId(String.valueOf(i));
			vo.setPath("/pics/" + i);
			vo.setFaces(Arrays.asList(face("圆脸"), face("方脸")));
			assertTrue(ds.saveToMaterial(vo));
		}
		// Twelve rows give page 0 with ids 0 to 9 and page 1 with ids 10 and 11.
		List<AdPictureVO> page0 = ds.findSavedMaterialByPage(0);
		assertEquals(10, page0.size());
		assertEquals("0", page0.get(0).getId());
		assertEquals("圆脸,方脸", page0.get(0).getFaceString());
		List<AdPictureVO> page1 = ds.findSavedMaterialByPage(1);
		assertEquals(2, page1.size());
		assertEquals("/pics/10", page1.get(0).getPath());
		// A page with no rows gives null, not an empty list.
		assertNull(ds.findSavedMaterialByPage(2));

		assertTrue(ds.deleteCollectItem("10"));
		assertFalse(ds.findMarterialByID("10"));
		assertTrue(ds.findMarterialByID("11"));
		// With id 10 gone, page 1 holds only id 11.
		assertEquals(1, ds.findSavedMaterialByPage(1).size());
	}
}
