/*
 * Base for importers that read a Microsoft Access .mdb file through the JDBC-ODBC bridge.
 * Subclasses supply the table whose columns are offered as fields, the query, the image and unique
 * column names, and the rule that turns an image value into a file path. getImporterResponse can
 * first seed the result with existing subjects, keyed by the unique field. It then runs the query
 * and, for each row, either creates a subject from the field mapping or, when the unique value was
 * already seen, only adds that row's image to the existing subject. Errors are printed, and the
 * subjects gathered so far are returned.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.ui.wizards.subjects.NameSplitType;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractMDBSubjectDataImporter extends AbstractSubjectDataImporter {

	/**
	 * The file's absolute path is appended after DBQ= to name the database.
	 */
	private final static String JDBC_URL = "jdbc:odbc:Driver={MicroSoft Access Driver (*.mdb)};DBQ=";
	private final static String CLASS_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";

	@Override
	public ImporterType getImporterType() {
		return ImporterType.FILE;
	}

	@Override
	public String getAllowedFileExtension() {
		return "*.mdb";
	}

	public abstract String getFieldsTableName();

	protected abstract String getSQL(Map<Property, List<String>> fieldMapping);

	protected abstract String getImageFieldName();

	protected abstract String getImageFileName(String value);

	protected abstract String getUniqueField();

	/**
	 * Subclasses override this to make processImage skip images.
	 */
	protected boolean isIgnoreImage() {
		return false;
	}

	@Override
	public List<String> getAvailableFields() {
		return getAvailableFields(importFile);
	}

	/**
	 * Reads the column names of getFieldsTableName() from JDBC metadata. A missing file gives a
	 * null connection and an empty list, and driver or SQL errors also return the empty list.
	 */
	protected List<String> getAvailableFields(File importFile2) {
		List<String> fields = new ArrayList<String>();
		Connection con;
		try {
			con = getConnection(importFile2);

			if (con != null) {
				try {
					DatabaseMetaData metaData = con.getMetaData();
					ResultSet columns = metaData.getColumns(null, null, getFieldsTableName(), null);
					while (columns.next()) {
						fields.add(columns.getString("COLUMN_NAME"));
					}
				} finally {
					con.close();
				}
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return fields;

	}

	protected Connection getConnection() throws ClassNotFoundException, SQLException {
		return getConnection(importFile);
	}

	/**
	 * Returns null instead of throwing when the file is null or absent. Class.forName loads the
	 * bridge driver so that DriverManager can find it.
	 */
	protected Connection getConnection(File importFile2) throws ClassNotFoundException, SQLException {

		if (importFile2 != null && importFile2.exists()) {

			Class.forName(CLASS_NAME);

			return DriverManager.getConnection(JDBC_URL + importFile2.getAbsolutePath());
		} else {
			return null;
		}

	}

	@Override
	public boolean validateImportFile(File file) {
		// A file is accepted only if its fields table yields at least one column, so a missing
		// file or a failed connection is rejected.
		List<String> availableFields = getAvailableFields(file);
		if (!availableFields.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public ImporterResponse getImporterResponse(Map<Property, List<String>> fieldMapping,
			List<Subject> clonedSubjects, List<GalleryGroup> clonedGroups, String primaryGroup, String secondaryGroup,
			NameSplitType nameSplitType, String namefield, boolean cleanData) {
		List<Subject> subjects = new ArrayList<Subject>();
		Map<String, Subject> uniqueSubjects = new HashMap<String, Subject>();

		if (importFile != null && importFile.exists()) {

			// In merge mode the existing subjects come first in the result. They are indexed by
			// the value of the property whose mapping contains the unique column, and a subject
			// with a null or empty value is not indexed, so no row can match it.
			if (isMergeSubjects() && clonedSubjects != null) {
				subjects.addAll(clonedSubjects);
				// find unique field
				String fieldname = getUniqueField();
				Property property = null;
				// The first property whose field list contains the unique column is used; if there
				// are several, the map's iteration order decides which one wins.
				for (Property prop : fieldMapping.keySet()) {
					List<String> fields = fieldMapping.get(prop);
					if (fields.contains(fieldname)) {
						property = prop;
						break;
					}
				}
				if (property != null) {
					for (Subject subject : clonedSubjects) {
						String propertyValue = subject.getData(property);
						if (propertyValue != null && !propertyValue.equals("")) {
							uniqueSubjects.put(propertyValue, subject);
						}
					}
				}
			}

			Connection con;
			try {
				con = getConnection();

				if (con != null) {
					try {
						String sql = getSQL(fieldMapping);
						String uniqueField = getUniqueField();
						// Without a unique field, every row becomes a new subject. With one, rows
						// that share a value collapse into one subject that collects each row's
						// image; for example, rows (ID=7, img=a.jpg) and (ID=7, img=b.jpg) yield
						// one subject with both images.
						boolean useUnique = uniqueField != null;
						PreparedStatement prepareStatement = con
								.prepareStatement(sql);
						ResultSet resultSet = prepareStatement.executeQuery();

						ResultSetMetaData metaData = resultSet.getMetaData();
						// Column names come from the result metadata, whose indexes start at 1.
						List<String> columns = new ArrayList<String>();
						int columnCount = metaData.getColumnCount();
						for (int i = 1; i <= columnCount; i++) {
							columns.add(metaData.getColumnName(i));
						}

						while (resultSet.next()) {
							Map<String, String> result = extractResult(resultSet, columns);
							Subject subject;
							if (useUnique) {
								String uniqueFieldValue = result.get(uniqueField);
								if (!uniqueSubjects.containsKey(uniqueFieldValue)) {
									subject = createSubjectData(result, fieldMapping);
									processImage(result, subject);
									subjects.add(subject);
									uniqueSubjects.put(uniqueFieldValue, subject);
								} else {
									subject = uniqueSubjects.get(uniqueFieldValue);
									processImage(result, subject);
								}
							} else {
								subject = createSubjectData(result, fieldMapping);
								processImage(result, subject);
								subjects.add(subject);
							}

						}

					} finally {

						if (con != null) {
							con.close();
						}

					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return new ImporterResponse(subjects, clonedGroups);
	}

	/**
	 * Adds the file derived from the image column unless the subclass ignores images or the value
	 * is null or empty; addImageToSubject then filters out duplicates.
	 */
	protected void processImage(Map<String, String> result, Subject subject) {
		if (!isIgnoreImage()) {
			String image = result.get(getImageFieldName());
			if (image != null && !image.equals("")) {
				addImageToSubject(subject, new File(getImageFileName(image)));
			}
		}
	}

	/**
	 * For each mapped property, a field list that contains "" means the property is not mapped and
	 * is skipped. A single field copies its value, and several fields are joined with the
	 * property's separator; for example, [First, Last] holding Ann and Lee with a " " separator
	 * gives "Ann Lee". An empty list stores "".
	 */
	protected Subject createSubjectData(Map<String, String> result, Map<Property, List<String>> fieldMapping)
			throws SQLException {
		Map<Property, String> fieldData = new HashMap<Property, String>();
		for (Property property : fieldMapping.keySet()) {

			List<String> fields = fieldMapping.get(property);
			String value = "";
			if (!fields.contains("")) {
				if (fields.size() != 1) {
					for (Iterator<String> i = fields.iterator(); i.hasNext();) {
						String field = i.next();
						value += result.get(field);
						if (i.hasNext()) {
							value += property.seperator();
						}
					}
				} else {
					value = result.get(fields.get(0));
				}
				fieldData.put(property, value);
			}

		}

		return Subject.newSubject(fieldData);
	}

	/**
	 * A column name that appears more than once is read only once, by name.
	 */
	protected Map<String, String> extractResult(ResultSet resultSet, List<String> columns)
			throws SQLException {
		Map<String, String> result = new HashMap<String, String>();
		for (String c : columns) {
			if (!result.containsKey(c)) {
				result.put(c, resultSet.getString(c));
			}
		}
		return result;
	}

	@Override
	public boolean validate(Map<Property, List<String>> fieldMapping) {
		String uniqueField = getUniqueField();
		if (uniqueField != null) {
			boolean found = false;

			for (List<String> fields : fieldMapping.values()) {
				if (fields.contains(uniqueField)) {
					found = true;
					break;
				}
			}

			if (!found) {
				// The doubled single quotes are MessageFormat's escape for a literal quote, so the
				// field name appears in quotes.
				containerSetMessage(MessageFormat.format("Unique Field ''{0}'' has to be mapped to any field.",
						uniqueField));
				return false;
			}
			return true;
		} else if (isMergeSubjects()) {
			containerSetMessage("Unique Field is required when performing a merge.");
			return false;
		}
		return true;
	}

}
