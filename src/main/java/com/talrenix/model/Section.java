package com.talrenix.model;

import java.io.Serializable;

/**
 * Locates a section by where its first chunk falls, both in the whole resource and within the
 * section itself.
 */
public class Section implements Serializable {

	/**
	 * Keep fixed so previously serialised Section objects still deserialise after changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2243005632506986682L;
	/**
	 * The section
	 */
	private int section;
	/**
	 * The first chunk of the section referenced against the whole resource
	 */
	private int firstChunkInResource;

	/**
	 * The first chunk of the section referenced against the section
	 */
	private int firstChunkInSection;

	/**
	 * Constructor {@link Section}
	 * 
	 * @param section
	 *            The section
	 * @param firstChunkInResource
	 *            The first chunk of the section referenced against the whole
	 *            resource
	 * @param firstChunkInSection
	 *            The first chunk of the section referenced against the section
	 */
	public Section( int section, int firstChunkInResource, int firstChunkInSection ) {
		this.section = section;
		this.firstChunkInResource = firstChunkInResource;
		this.firstChunkInSection = firstChunkInSection;
	}

	/**
	 * @return the firstChunkInResource
	 */
	public int getFirstChunkInResource() {
		return firstChunkInResource;
	}

	/**
	 * @return the firstChunkInSection
	 */
	public int getFirstChunkInSection() {
		return firstChunkInSection;
	}

	/**
	 * @return the section
	 */
	public int getSection() {
		return section;
	}

	/**
	 * @param firstChunkInResource
	 *            the firstChunkInResource to set
	 */
	public void setFirstChunkInResource( int firstChunkInResource ) {
		this.firstChunkInResource = firstChunkInResource;
	}

	/**
	 * @param firstChunkInSection
	 *            the firstChunkInSection to set
	 */
	public void setFirstChunkInSection( int firstChunkInSection ) {
		this.firstChunkInSection = firstChunkInSection;
	}

	/**
	 * @param section
	 *            the section to set
	 */
	public void setSection( int section ) {
		this.section = section;
	}

	/**
	 * Output spans several lines because of the embedded newlines; avoid it where single-line log
	 * entries are expected.
	 */
	public String toString() {
		return getClass().getName() + "[id=" + this.section + ",\nfirstChunkInResource=" + this.firstChunkInResource + ",\nfirstChunkInSection=" + this.firstChunkInSection + "]";
	}
}
