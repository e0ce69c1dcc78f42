/*
 * Subject record whose data fields are found by reflection once, when the class loads. Every field
 * with a Property annotation is made accessible and indexed by its column name.
 * getFieldMappingByName gives callers those annotations in declaration order, so they can build
 * mappings. getData and setData then reach a field through its annotation's column name, and
 * newSubject builds a subject from such pairs. Fields without Property (id, group, expiration,
 * images, status) are reached only through their own accessors or JSON.
 */
package com.ixdedor.common.core.data.gallery;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The record of one subject (a pupil, a team member, ...) of a subject gallery: the data fields
 * marked with {@link Property}, the subject's images, its group and its own expiration date.
 * The data fields are read and written by their Property, which is what the subject importers,
 * the CSV export and the subject editor use; a Property's column name is the key fields are
 * mapped and saved by.
 */
public class Subject implements Cloneable {

	/**
	 * Marks a data field of a subject.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Property {

		/** The key of the field in mappings and settings. */
		String columnName();

		/** The label shown for the field. */
		String displayName();

		/** Joins the values of several source fields mapped onto this one. */
		String seperator() default " ";

		/** Whether two source fields may be mapped onto this one. */
		boolean multiple() default false;

		/** Whether the field is shown in the import mapping. */
		boolean hidden() default false;

		/** Whether the field must be filled. */
		boolean required() default false;
	}

	/**
	 * Result of checking a subject in the editor; not saved.
	 */
	public static enum Status {
		/**
		 * Set by the editor after a check. It stays null on subjects loaded from JSON.
		 */
		OK, WARNING, ERROR
	}

	/** The data fields by column name, in declaration order. */
	private static final Map<String, Field> FIELDS = new LinkedHashMap<String, Field>();

	static {
		// getDeclaredFields includes private fields but not those of superclasses. A Property
		// field added to a subclass would therefore never be indexed.
		for (Field f : Subject.class.getDeclaredFields()) {
			Property p = f.getAnnotation(Property.class);
			if (p != null) {
				// Done once here, so getData and setData can read and write the private fields
				// directly.
				f.setAccessible(true);
				// Column names must be unique. A second field with the same columnName would
				// replace the first here and leave it unreachable through Property.
				FIELDS.put(p.columnName(), f);
			}
		}
	}

	/**
	 * id has no Property and no setter, so only JSON input sets it, and imports and the editor
	 * never touch it.
	 */
	@JsonProperty("id")
	private int id;

	/**
	 * required is only recorded in the annotation. Nothing in this class enforces it, so a subject
	 * with a null code can exist.
	 */
	@JsonProperty("code")
	@Property(columnName = "code", displayName = "Online Code", required = true)
	private String code;

	@JsonProperty("subjectID")
	@Property(columnName = "subjectID", displayName = "Subject ID")
	private String subjectID;

	@JsonProperty("firstName")
	@Property(columnName = "firstName", displayName = "First Name", multiple = true)
	private String firstName;

	@JsonProperty("lastName")
	@Property(columnName = "lastName", displayName = "Last Name", multiple = true)
	private String lastName;

	/**
	 * Callers join several mapped source values with ", ". For example, "12 Main St" and "Apt 4"
	 * become "12 Main St, Apt 4". This class stores only the joined result.
	 */
	@JsonProperty("address")
	@Property(columnName = "address", displayName = "Address", seperator = ", ", multiple = true)
	private String address;

	@JsonProperty("city")
	@Property(columnName = "city", displayName = "City")
	private String city;

	@JsonProperty("state")
	@Property(columnName = "state", displayName = "State")
	private String state;

	@JsonProperty("zip")
	@Property(columnName = "zip", displayName = "Zip/Postal")
	private String zip;

	@JsonProperty("phone1")
	@Property(columnName = "phone1", displayName = "Phone 1")
	private String phone1;

	@JsonProperty("phone2")
	@Property(columnName = "phone2", displayName = "Phone 2")
	private String phone2;

	@JsonProperty("email")
	@Property(columnName = "email", displayName = "Email(s)", seperator = ",", multiple = true)
	private String email;

	@JsonProperty("mother")
	@Property(columnName = "mother", displayName = "Mother")
	private String mother;

	@JsonProperty("father")
	@Property(columnName = "father", displayName = "Father")
	private String father;

	@JsonProperty("grade")
	@Property(columnName = "grade", displayName = "Grade")
	private String grade;

	@JsonProperty("year")
	@Property(columnName = "year", displayName = "Year")
	private String year;

	@JsonProperty("organization")
	@Property(columnName = "organization", displayName = "Organization")
	private String organization;

	@JsonProperty("homeRoom")
	@Property(columnName = "homeRoom", displayName = "Home Room")
	private String homeRoom;

	@JsonProperty("teacher")
	@Property(columnName = "teacher", displayName = "Teacher")
	private String teacher;

	@JsonProperty("jerseyNumber")
	@Property(columnName = "jerseyNumber", displayName = "Jersey Number")
	private String jerseyNumber;

	@JsonProperty("personalization")
	@Property(columnName = "personalization", displayName = "Personalization")
	private String personalization;

	@JsonProperty("refNo")
	@Property(columnName = "refNo", displayName = "Reference No")
	private String refNo;

	@JsonProperty("custom1")
	@Property(columnName = "custom1", displayName = "Custom 1")
	private String custom1;

	@JsonProperty("custom2")
	@Property(columnName = "custom2", displayName = "Custom 2")
	private String custom2;

	@JsonProperty("custom3")
	@Property(columnName = "custom3", displayName = "Custom 3")
	private String custom3;

	/** Yearbook picks are made online by the subject's family, so they are not imported. */
	@JsonProperty("yearbookSelection1")
	@Property(columnName = "yearbook1", displayName = "Yearbook Selection 1", hidden = true)
	private String yearbookSelection1;

	/**
	 * The column name yearbook2 differs from the JSON name yearbookSelection2. Mappings and
	 * settings use the column name, and saved data uses the JSON name.
	 */
	@JsonProperty("yearbookSelection2")
	@Property(columnName = "yearbook2", displayName = "Yearbook Selection 2", hidden = true)
	private String yearbookSelection2;

	/**
	 * multiple allows two source columns to land here, joined by the default single space.
	 */
	@JsonProperty("notes")
	@Property(columnName = "notes", displayName = "Notes", multiple = true)
	private String notes;

	/**
	 * Integer so a subject can have no group. It is not a Property, so imports and the CSV mapping
	 * do not reach it.
	 */
	@JsonProperty("galleryGroupID")
	private Integer galleryGroupID;

	/**
	 * Set through its setter alongside galleryGroupID, and not a Property either.
	 */
	@JsonProperty("galleryGroupOID")
	private String galleryGroupOID;

	/**
	 * The subject's own date, not a Property. It is a mutable Date, and clone shares it between
	 * copies.
	 */
	@JsonProperty("expirationDate")
	private Date expirationDate;

	/**
	 * Starts as an empty list, never null unless JSON sets it so. getImages returns this list
	 * itself, so callers add images through it.
	 */
	@JsonProperty("images")
	private List<String> images = new ArrayList<String>();

	/**
	 * Editor-only state. JsonIgnore keeps it out of saved data, and clone copies it as is.
	 */
	@JsonIgnore
	private Status status;

	/**
	 * @param includeHidden whether fields hidden from the import mapping are included
	 * @return the data fields' properties by column name, in the order the fields are declared
	 */
	public static Map<String, Property> getFieldMappingByName(boolean includeHidden) {
		// A new map on each call keeps the FIELDS order. The result is wrapped unmodifiable, so
		// callers cannot alter it, though each call builds a fresh one.
		Map<String, Property> mapping = new LinkedHashMap<String, Property>();
		for (Map.Entry<String, Field> e : FIELDS.entrySet()) {
			Property p = e.getValue().getAnnotation(Property.class);
			// With includeHidden false, the two yearbook fields (hidden = true) are left out. The
			// import mapping then gets every data field except yearbook1 and yearbook2.
			if (includeHidden || !p.hidden()) {
				mapping.put(e.getKey(), p);
			}
		}
		return Collections.unmodifiableMap(mapping);
	}

	/**
	 * @return a new subject with the given data field values
	 */
	public static Subject newSubject(Map<Property, String> data) {
		Subject subject = new Subject();
		for (Map.Entry<Property, String> e : data.entrySet()) {
			// Applied in the map's iteration order. setData skips a null key, and a null value
			// clears that field.
			subject.setData(e.getKey(), e.getValue());
		}
		return subject;
	}

	/**
	 * @return the value of the data field of the given property; null for a null property, which
	 *         names no field
	 */
	public String getData(Property property) {
		if (property == null) {
			return null;
		}
		try {
			// The cast holds because every Property field is a String. A Property whose columnName
			// is not in FIELDS makes get return null, and this line then throws
			// NullPointerException.
			return (String) FIELDS.get(property.columnName()).get(this);
		} catch (IllegalAccessException e) {
			// Not expected after setAccessible. It is rethrown unchecked so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets the value of the data field of the given property; a null property names no field and
	 * changes nothing.
	 */
	public void setData(Property property, String value) {
		if (property == null) {
			return;
		}
		try {
			// Writes through the same column-name lookup as getData. An unknown columnName throws
			// NullPointerException here as well.
			FIELDS.get(property.columnName()).set(this, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a copy with its own list of images
	 */
	@Override
	public Subject clone() {
		try {
			Subject copy = (Subject) super.clone();
			// Object.clone copies the list reference, so without a new list both subjects would
			// add to one images list. The Date and the strings stay shared.
			copy.images = new ArrayList<String>(images);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Read-only in code; only JSON sets the id.
	 */
	public int getID() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getYearbookSelection1() {
		return yearbookSelection1;
	}

	public String getYearbookSelection2() {
		return yearbookSelection2;
	}

	public String getGalleryGroupOID() {
		return galleryGroupOID;
	}

	public void setGalleryGroupOID(String galleryGroupOID) {
		this.galleryGroupOID = galleryGroupOID;
	}

	/**
	 * Setter only. The group id is otherwise read and written through JSON.
	 */
	public void setGalleryGroupID(Integer galleryGroupID) {
		this.galleryGroupID = galleryGroupID;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public List<String> getImages() {
		return images;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
