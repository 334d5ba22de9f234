/*
 * Displays a product's icon, name, version and license expiry date in a small grid of labels. The
 * constructor builds the labels with placeholder text, and setProductInfo() later fills them from
 * a ProductValues object or clears them when given null. The icon is read from a URL and turned
 * into an SWT image, keeping transparency when the image data has a transparent pixel.
 */
package com.zalsafen.nitro.ui.core2;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ProductPanel extends Composite {

	/**
	 * Renders dates as two-digit month, two-digit day and four-digit year separated by slashes.
	 */
	DateFormat dfmt = new SimpleDateFormat("MM/dd/yyyy");
	Label productIcon;
	Label productName;
	Label productVersion;
	Label licenseExpires;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ProductPanel(Composite parent, int style) {
		super(parent, SWT.NONE);
		// Four columns: icon, spacer, then a caption and value pair; the icon and spacer each span
		// three rows, so the three caption/value pairs stack beside them.
		GridLayout layout = new GridLayout(4, false);
		setLayout(layout);
		
		productIcon = new Label(this, SWT.NONE);
		GridData pilabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 3);
		pilabel.minimumWidth = 30;
		productIcon.setLayoutData(pilabel);
		
		Label spacer = new Label(this, SWT.NONE);
		GridData spdata = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 3);
		spdata.widthHint = 10;
		spacer.setLayoutData(spdata);
		
		Label keyl1 = new Label(this, SWT.NONE);
		GridData keyl1data = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		keyl1.setLayoutData(keyl1data);
		keyl1.setText("Product: ");
		
		productName = new Label(this, SWT.NONE);
		// Placeholder texts remain until setProductInfo() is called.
		productName.setText("xxx");

		Label keyl2 = new Label(this, SWT.NONE);
		GridData keyl2data = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		keyl2.setLayoutData(keyl2data);
		keyl2.setText("Version: ");

		productVersion = new Label(this, SWT.NONE);
		productVersion.setText("xxx");
		
		Label keyl3 = new Label(this, SWT.NONE);
		GridData keyl3data = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		keyl3.setLayoutData(keyl3data);
		keyl3.setText("License Expires: ");

		licenseExpires = new Label(this, SWT.NONE);
		licenseExpires.setText("xx/xx/xxxx");
	}
	
	/**
	 * A null values argument clears every field and the icon; otherwise the name and version are
	 * always replaced, while the expiry and icon fall back to empty when their values are null.
	 */
	public void setProductInfo(Display display, ProductValues values) {
		if (values == null) {
			productIcon.setImage(null);
			productName.setText("");
			productVersion.setText("");
			licenseExpires.setText("");
		} else {
			productName.setText(values.getProductDesc());
			productVersion.setText(values.getFullVersion());
			Date expire = values.getCurrentExpire();
			if (expire != null)
				licenseExpires.setText(dfmt.format(expire));
			else
				licenseExpires.setText("");
			URL iconloc = values.getImageLocation();
			if (iconloc != null) {
				try {
					InputStream stream = iconloc.openStream();
					ImageData idata = new ImageData(stream);
					Image image;
					// transparentPixel is -1 when the image data has no transparent colour;
					// otherwise the mask built from it makes that colour see-through in the label.
					if (idata.transparentPixel != -1) {
						image = new Image(display, idata, idata.getTransparencyMask());
					} else {
						image = new Image(display, idata);
					}
					productIcon.setImage(image);
				} catch (Exception ex) {
					NitroUiUtilities.errorStatic("Product icon error", ex);
				}
			} else {
				productIcon.setImage(null);
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// allow subclassing
	}
}
