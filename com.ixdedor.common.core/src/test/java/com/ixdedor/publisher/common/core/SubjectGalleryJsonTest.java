/*
 * Checks that a subject gallery keeps its groups and subjects through a JSON round trip with the
 * default serializer, and that the same JSON reads as a GalleryReference list entry. gallery()
 * builds the fixture. Subject values are set and read through the Property map from
 * Subject.getFieldMappingByName(true). Each subject is tied to its group by both the numeric ID
 * and the object ID.
 */
package com.ixdedor.publisher.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

class SubjectGalleryJsonTest {

	/**
	 * One default serializer shared by both tests, used with empty IOData instances.
	 */
	private final ItemSerializerDeserializer json = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();

	private SubjectGallery gallery() {
		SubjectGallery gallery = new SubjectGallery();
		gallery.setID(57);
		gallery.setTitle("Spring 2026");
		gallery.setStatus(GalleryStatus.ACTIVE);
		gallery.setEventDate(new Date(1767225600000L));
		// The last handle segment, 12, is what the copy's identifier and the reference's price
		// sheet ID must give back.
		gallery.setPriceSheetHandle(new ItemHandle("customer/ABC/pricesheet/12"));
		gallery.setNumYearbookSelection(2);

		GalleryGroup group = new GalleryGroup("Grade 5 - Room 12");
		group.setID(3);
		group.getImages().add("group1.jpg");
		gallery.getGroups().add(group);

		// The same map is fetched again in the test, so values are written and read with the same
		// Property keys.
		Map<String, Subject.Property> fields = Subject.getFieldMappingByName(true);
		Subject subject = new Subject();
		subject.setData(fields.get("firstName"), "Mary Ann");
		subject.setData(fields.get("lastName"), "Smith");
		subject.setData(fields.get("code"), "10001234");
		subject.setData(fields.get("homeRoom"), "12");
		subject.setData(fields.get("yearbook1"), "a.jpg");
		subject.setGalleryGroupID(group.getID());
		// Besides the numeric group ID, the subject keeps the group's object ID. After reading it
		// must equal the read group's object ID.
		subject.setGalleryGroupOID(group.getObjectID());
		subject.getImages().add("a.jpg");
		subject.getImages().add("b.jpg");
		gallery.getSubjects().add(subject);
		return gallery;
	}

	@Test
	void subjectGallerySurvivesJsonRoundTrip() throws Exception {
		SubjectGallery source = gallery();
		// new IOData() carries no base, reader or writer, since the text is handled as a string.
		String text = json.serializeToString(new IOData(), source);

		// Read as StandardGallery, so the JSON itself must say enough to give back a
		// SubjectGallery.
		StandardGallery read = json.deserialize(new IOData(), StandardGallery.class, text);

		SubjectGallery copy = assertInstanceOf(SubjectGallery.class, read);
		assertEquals(GalleryType.SUBJECT, copy.getGalleryType());
		assertEquals(57, copy.getID());
		assertEquals(GalleryStatus.ACTIVE, copy.getStatus());
		assertEquals("12", copy.getPriceSheetHandle().getIdentifier());
		assertEquals(2, copy.getNumYearbookSelection());
		// 3 matches the group's one image plus the subject's two, a.jpg and b.jpg.
		assertEquals(3, copy.getImageCount());

		GalleryGroup group = copy.getGroups().get(0);
		assertEquals("Grade 5 - Room 12", group.getName());
		// The group's object ID is kept as written, not regenerated on reading.
		assertEquals(source.getGroups().get(0).getObjectID(), group.getObjectID());
		assertEquals(1, group.getImageCount());

		Subject subject = copy.getSubjects().get(0);
		Map<String, Subject.Property> fields = Subject.getFieldMappingByName(true);
		assertEquals("Mary Ann", subject.getFirstName());
		assertEquals("12", subject.getData(fields.get("homeRoom")));
		assertEquals("a.jpg", subject.getYearbookSelection1());
		assertEquals(group.getObjectID(), subject.getGalleryGroupOID());
		assertEquals(2, subject.getImages().size());
		// Status was never set on the subject and stays null after the round trip.
		assertNull(subject.getStatus());
	}

	@Test
	void galleryListReadsTheGalleryDocument() throws Exception {
		String text = json.serializeToString(new IOData(), gallery());

		// Brackets turn the one document into a one-element array for deserializeList. The
		// reference takes only its own fields from the full gallery JSON.
		GalleryReference ref = json.deserializeList(new IOData(), GalleryReference.class, "[" + text + "]").get(0);

		assertEquals(57, ref.getID());
		assertEquals("Spring 2026", ref.getTitle());
		assertEquals(GalleryStatus.ACTIVE, ref.getGalleryStatus());
		assertEquals(GalleryType.SUBJECT, ref.getGalleryType());
		// The price sheet ID comes from the last segment of customer/ABC/pricesheet/12.
		assertEquals(12, ref.getPriceSheetID());
		// No gallery config was set, so the boxed ID is null rather than 0.
		assertNull(ref.getGalleryConfigID());
		assertEquals(3, ref.getNumImages());
	}
}
