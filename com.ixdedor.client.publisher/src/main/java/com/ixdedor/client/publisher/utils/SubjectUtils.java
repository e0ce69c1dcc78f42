/*
 * Helpers for lists of Subject: they give each subject a random eight-digit code unique within the
 * list, turn field-name mappings into column indices, copy lists element by element and sort each
 * subject's images.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubjectUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * When generateAll is false, subjects with a non-empty code keep it and their codes are
	 * reserved, and only the rest get new ones. When it is true, every subject is recoded and old
	 * codes are not reserved.
	 */
	public static void generateCodes(List<Subject> subjects, boolean generateAll) {
		//grab all currently generated codes
		Map<String,Subject> usedCodes = new HashMap<>();
		List<Subject> needCodes = new ArrayList<>();
		if (!generateAll) {
			for (Iterator<Subject> iterator = subjects.iterator(); iterator.hasNext();) {
				Subject data = iterator.next();
				if (data.getCode() == null || data.getCode().equals("")) {
					needCodes.add(data);  //keep only the elements that need to generate codes
				} else {
					usedCodes.put(data.getCode(), data);
				}
			}
		} else {
			needCodes.addAll(subjects);
		}
		
		for (Iterator<Subject> iterator = needCodes.iterator(); iterator.hasNext();) {
			Subject data = iterator.next();
			
			String code = String.valueOf(getNextNumber());
			// Draws are repeated until the code is unused, so the new codes never collide with
			// reserved codes or with each other.
			while (usedCodes.containsKey(code)) {
				code = String.valueOf(getNextNumber());
			}
			data.setCode(code);
			usedCodes.put(code, data);
		}
		
	}
	
	// random 8-digit number
	private static Integer getNextNumber() {
		// nextInt returns a value from 0 to 99999998. Values under 10000000 are shifted up, so
		// 1234567 becomes 11234567 and every result has eight digits.
		int value = RANDOM.nextInt(99999999);
		return value < 10000000 ? value + 10000000 : value;
	}
	
	/**
	 * Each field name is replaced by its first position in orderedFields, and unknown names are
	 * dropped. With [a,b,c] and P mapped to [c,x], the result is P to [2]. A property whose fields
	 * all miss maps to an empty list, and one with no fields gets no entry.
	 */
	public static Map<Property, List<Integer>> convertStringMappingToIndexMapping(List<String> orderedFields, Map<Property, List<String>> fieldMapping) {
		Map<Property, List<Integer>> indexMapping = new HashMap<>();
		for (Property property : fieldMapping.keySet()) {
			List<String> fields = fieldMapping.get(property);
			for (String field : fields) {
				int index = orderedFields.indexOf(field);
				List<Integer> fieldsIndex = indexMapping.get(property);
				if (fieldsIndex == null) {
					fieldsIndex = new ArrayList<>();
					indexMapping.put(property, fieldsIndex);
				}
				if (index != -1) {
					fieldsIndex.add(index);
				}
			}
		}
		
		return indexMapping;
	}

	/**
	 * A null input yields an empty list; otherwise each element is copied with Subject.clone.
	 */
	public static List<Subject> clone(List<Subject> subjects) {
		List<Subject> cloned = new ArrayList<>();
		if (subjects != null) {
			for (Subject subject : subjects) {
				cloned.add(subject.clone());
			}
			return cloned;
		} else {
			return cloned;
		}
	}

	public static void sortSubjectImages(List<Subject> subjects) {
		for (Subject subject : subjects) {
			// Each subject's image list is sorted in place by its natural ordering.
			Collections.sort(subject.getImages());
		}
	}
}
