package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Image;
import obvatia.exceptions.ServerArchipelException;

/**
 * Images of emblems and placements (IMAGE), the picture in IMAGEDATA.
 */
@Repository
public class PDImage extends MappedPD<Image> implements IPDImage {

	public PDImage() {
		super(Image.class);
	}

	/** Loads the picture of the image. */
	@Override
	public void loadDetails(Image image) throws ServerArchipelException {
		// The image passed in keeps its other fields. Only its picture is copied from the row read
		// by its id.
		Image row = queryOne(getSelect() + " where IMAGE_ID = ?", image.getID());
		// An id without a row leaves the picture as it was.
		if (row != null) {
			image.setImageData(row.getImageData());
		}
	}
}
