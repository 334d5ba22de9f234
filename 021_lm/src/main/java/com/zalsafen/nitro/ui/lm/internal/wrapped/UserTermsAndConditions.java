/*
 * Builds a panel that shows the software's license terms in a scrolled, read-only text box and
 * keeps its OK button disabled until the user has ticked two check boxes, one for having read the
 * terms and one for having accepted them. The constructor does all the work: it places every
 * widget in a two-column grid in a fixed creation order, assembles the full terms into one string,
 * installs that string in the text box, and attaches one shared selection listener to both check
 * boxes. Within this class, that listener is the only code that changes the OK button's enabled
 * state after construction, and it reads both boxes each time it runs. The OK button is a public
 * field, and this class attaches no action to it, so whatever happens on OK is defined by the code
 * holding the panel.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Everything is built in the constructor, and the class has no method to reset the check boxes,
 * replace the terms text or rebuild the layout after the panel exists.
 */
public class UserTermsAndConditions extends Composite {
	
	/**
	 * Read-only text box that shows the assembled terms; it is protected, so a subclass can reach
	 * it, but this class sets its content only once, in the constructor.
	 */
	protected Text txtPurchasedProductGuidance;
	/**
	 * Check box for having read the terms; the shared listener reads its current selection every
	 * time either box is clicked, so the field must stay assigned for the panel's whole life.
	 */
	private Button btnHaveRead;
	/**
	 * Check box for having accepted the terms; together with the read box it forms the only
	 * condition the listener checks before enabling OK.
	 */
	private Button btnHaveAccepted;
	
	/**
	 * The OK button is assigned near the end of the constructor, after the listener that refers to
	 * it has been attached to both boxes; this works because that listener runs only on later user
	 * clicks, once the constructor has finished and the field holds the button.
	 */
	public Button btnOk;

	/**
	 * The parent and style go straight to the Composite constructor. GridLayout places children in
	 * the order they are created, filling each row left to right across two columns, so reordering
	 * any widget creation below moves that widget and every later one into different cells.
	 */
	public UserTermsAndConditions(Composite parent, int style) {

		super(parent, style);

		// Two columns, with false meaning they are not forced to equal width, so each column is as
		// wide as its widest cell needs; column one holds only empty labels, so it stays narrow
		// and most of the width goes to column two.
		this.setLayout(new GridLayout(2, false));

		// First row: a label that spans both columns and states that registration and a license
		// are required.
		Label lblRegister = new Label(this, SWT.NONE);
		// The 12-point Arial font comes from the resource manager rather than being created with a
		// new Font here, and the same call is repeated for every text-bearing widget, so this
		// class disposes none of its fonts.
		lblRegister.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		// Horizontal span 2 and vertical span 1 make the label take a whole row on its own; it is
		// left aligned and does not grab extra space, so it keeps its natural width.
		lblRegister.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2,
				1));
		lblRegister.setText("This Software requires you to register and obtain a license in order to use it.");

		// Second row: another full-width label that introduces the terms box below it.
		Label lblReadAccept = new Label(this, SWT.NONE);
		
		// Same font as the first label, so both introductory lines match.
		lblReadAccept.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		// Same full-row, left-aligned placement as the first label, which keeps the two
		// introductory lines flush with each other.
		lblReadAccept.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2,
				1));
		// In SWT label text a single ampersand marks a keyboard mnemonic and is not shown, so the
		// doubled ampersand is needed to display one literal ampersand between Terms and
		// Conditions.
		lblReadAccept.setText("The First Step is to read and accept the following Terms && Conditions:");


		/*
		 * Draw the text of the Terms and Conditions
		 */
		txtPurchasedProductGuidance = new Text(this, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY 
				| SWT.V_SCROLL );
		// The box is created with a border, word wrapping, read-only input and a vertical scroll
		// bar; with wrapping on there is no horizontal scroll, and long paragraphs break at the
		// box's width. The background is set to the system white color.
		txtPurchasedProductGuidance.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// The terms are built by repeated reassignment, starting from an empty string. Each
		// section adds a heading, a single newline, then its body, and sections are separated by a
		// double newline, which leaves one blank line between them. For example, after the next
		// three assignments the string reads "Terms and Conditions", a newline, then the paragraph
		// beginning "IN CONSIDERATION".
		String sAllTermsAndCondition="" ;
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "Terms and Conditions";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "IN CONSIDERATION of the premises and recitals set forth on the front side hereof, the mutual covenants and agreements set forth herein, and other good and valuable consideration, the parties hereto mutually agree as follows:";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "1. Definitions";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) \u201cLicensed Software\u201d means each system and application computer program described on the front side of this Agreement, each comprising a set of instructions or statements in machine-readable form; concepts and techniques embodied and expressed in such programs; any documentation relating to or describing such programs; and each copy, update, improvement, or modification of all or any part of such programs and documentation, in any medium, delivered to or made by Customer in accordance with this Agreement.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		// Each sub-clause is a single line of source text; a newline is appended separately after
		// it, so every clause starts on a new line in the box.
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (b) \u201cAuthorized Quantity\u201d means the quantity of copies of the Licensed Software set forth on the front side of this Agreement that Customer is authorized to use.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (c) \u201cSLI Confidential Information\u201d means any information, written or oral, disclosed to Customer by SLI related to SLI\u2019s business, including, but not limited to, information related to the Licensed Software, logic diagrams, manuals, schematics, drawings, research, development, products under development, manufacturing, purchasing, accounting, engineering, marketing, selling, and the documentation thereof, including information supplied to Customer from SLI\u2019s suppliers and outside sources on behalf of SLI for the purpose of this Agreement, with the following exceptions:";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		// The numbered exceptions begin with twenty spaces, twice the sub-clause indent, so they
		// appear nested one level deeper under the clause they belong to.
		sAllTermsAndCondition = 
				sAllTermsAndCondition				+ "                    1) information which Customer can demonstrate in writing was known by Customer prior to being disclosed by SLI to Customer;";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition				+ "                    2) information ascertainable or obtainable from public or published sources;";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition				+ "                    3) information received by Customer from a third party who is not employed by or affiliated with SLI and is not under an obligation to SLI to maintain such information in confidence; and";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition				+ "                    4) information which is or becomes known to the public generally other than by a breach of this Agreement by Customer.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (d) \u201cAgreement\u201d means the terms and conditions herein and the exhibits attached hereto, and any future written amendments, modifications, or exhibits made in accordance herewith.";
		// A double newline here ends section one and leaves one blank line before the heading of
		// section two, the spacing pattern repeated after each section's last paragraph.
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		// Headings use no leading spaces, so they sit at the left edge while their lettered
		// clauses are indented beneath them.
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "2. License";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) SLI hereby grants to Customer a personal, non-exclusive and non-transferable license to possess the Licensed Software and to use (load, transmit, execute, store and display) the Licensed Software by any number of people on any number of computers; provided that the number of computers on which the Licensed Software is used is no more than the Authorized Quantity of the Licensed Software, that the use is solely for Customer\u2019s own internal use, and that the use is in compliance with the terms of this Agreement and all applicable laws and regulations.  All computer programs provided by SLI to Customer as part of the Licensed Software will be provided in machine-readable form and any documentation provided as part of the Licensed Software will be provided to Customer in human-readable form.  No license is granted with respect to any source code for the Licensed Software.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (b) Unless otherwise agreed to in writing, Customer understands and accepts that Licensed Software is tied to SLI\u2019s centrally managed Nitro-LM License Manager over the internet (learn more at http://www.license-manager.example) .  All of SLI\u2019s Licensed Software are capable of floating over a network to another user/machine and within or external to the company, users may also reserve/checkout licenses from the server for user-specified/dedicated periods of time.  Customer will have a specific account created for them on SLI\u2019s NitroMation licensed server that is dedicated to managing the Licensed Software.  New users will have to register to use the Licensed Software.  Licensed Software will not be activated until the user has confirmed their registration via e-mail.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		// Sections without lettered clauses put their body paragraph directly after the heading's
		// newline, with no indent.
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "3. Use of Licensed Software on Other Equipment";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Customer may use the Licensed Software on backup equipment if one of its computers is inoperable, but only until operable status of such computer is restored and processing on the backup equipment is completed or the copy of the Licensed Software is removed from the inoperative computer.  Except as authorized in this Section 3, use of the Licensed Software on more computers than the Authorized Quantity shall require an extension of the licenses granted hereunder to include an addition to the Authorized Quantity.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "4. Retention of Title";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Title to and ownership of the Licensed Software, all parts thereof, and any modifications or derivatives thereof, and to all intellectual property rights, including, without limitation, patent, trademark, copyright, and trade secret rights in and to the Licensed Software are and shall remain in SLI or the third party suppliers of the Licensed Software.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "5. Fees and Expenses";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		// Money amounts and percent signs are plain string characters here; the box only displays
		// them and nothing in this class parses them.
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) Payment for Licensed Software will be remitted to SLI within thirty (30) days\u2019 of the Licensed Software\u2019s Temporary Licensed delivery as defined on the front side of this Agreement unless other arrangements are made in advance.  Final License files will be delivered after payment has been completely remitted to SLI.  However, if a payment schedule is included as an additional term and attached hereto as Exhibit A, payments must be made as specified.  All amounts quoted are to be paid in U.S. Dollars.  SLI does accept payments by Credit Cards (i.e., Visa, Master Card, American Express and Discovery).  If customer elects to pay by this method a 3% transaction fee will be added to the gross purchase amount.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (b) Expenses may be incurred in the fulfillment of Customer\u2019s requirements beyond license fees.  Customer agrees to pay any and all expenses related to fulfilling their requirements, including, but not limited to, air and/or travel, rental cars, lodging, meals, etc.  At SLI\u2019s discretion, a standard per diem for meals ($65.00/day/person minimum, depending on the locale) shall be applied instead of actual cost.  SLI will produce receipts for all other expenses incurred \u2014 unless a full day\u2019s per diem is applied.  Mileage for SLI vehicles will be billed to Customer at US $0.50/mile.  Any air travel over five (5) hours in total duration will be at Business Class or First Class at the ";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Customer\u2019s expense.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + " 6. Limited License to Copy and Restriction";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) SLI hereby grants to Customer a personal,  non-exclusive and non-transferable license to reproduce the Licensed Software in copies for backup or archive purposes.  All copies of the Licensed Software shall include all of the copyright and any other proprietary notices that are included in the copies of the Licensed Software delivered to Customer by SLI.  The copies of the Licensed Software shall be and remain the property of SLI or its supplier, and the possession and use thereof shall be subject to the terms of this Agreement.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (b) Customer shall not grant any sublicenses related to the Licensed Software to any person or entity and shall not use the Licensed Software in connection with the performance of data processing services as a service bureau for any third party.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (c) Customer shall not reverse engineer, decompile or disassemble the Licensed Software or any portion thereof, nor otherwise attempt to create or derive the source code.  Customer acknowledges that unauthorized reproduction, use, or disclosure of the Licensed Software or any part thereof is likely to cause irreparable injury to SLI and/or its suppliers, who shall therefore be entitled to injunctive relief to enforce these license restrictions, in addition to any other remedies available at law, in equity, or under this Agreement.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		// Section seven, like section nine, keeps its heading and body in one string joined by a
		// colon, so both appear on a single wrapped line with no separate heading line.
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "7. Enhancements/Custom Programming:  Any enhancements or custom programming to the Licensed Software requested by Customer shall not be exclusive or proprietary to the Customer requesting such enhancements.  All rights to enhancements/custom programming are the exclusive property of SLI to use, modify, apply, or incorporate at its discretion.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "8. Non-Disclosure of SLI Confidential Information";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) Customer acknowledges that all SLI Confidential Information shall at all times remain the property of SLI or its suppliers, and SLI shall have free and unlimited access at all times to all materials containing SLI Confidential Information and shall have the right to claim and take possession of such materials on demand.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (b) Except as required to assist SLI with the provision of the services under this Agreement, Customer will not, during the term of this Agreement or thereafter, directly or indirectly use, divulge, disseminate, disclose, lecture upon, or publish any SLI Confidential Information without having first obtained written permission from SLI to do so.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (c) Customer will safeguard and maintain secret all SLI Confidential Information and all documents and things that include or embody SLI Confidential Information.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (d) In order to comply with its obligations under this Section, Customer shall bind and engage all of its officers, employees, agents, and the like who might reasonably be expected to assist in the provision of the services to an agreement having terms of same as or equivalent to the terms of this Section of this Agreement.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (e) Upon termination of this Agreement for whatever reason or upon request by SLI, Customer will deliver to SLI all notes, drawings, memoranda, correspondence, documents, records, notebooks, printouts, disks, programs, electronic or magnetic storage media, and similar repositories of SLI Confidential Information, including all copies thereof, then in Customer\u2019s possession or under Customer\u2019s control, whether prepared by Customer or by employees or agents of Customer.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (f) This obligation to safeguard and maintain secret SLI Confidential Information shall survive termination of this Agreement and shall continue until such Confidential Information becomes generally available to the public.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "9. Support:  During and within the term of this License Agreement, SLI will provide technical support and any upgrades for the Licensed Software which SLI offers at no additional cost to its customers.  Support covers the Licensed Software\u2019s compatibility with the target interface and versions that SLI defines are compatible with the Licensed Software.  It is the Customer\u2019s responsibility to verify that SLI\u2019s software interface is installed, properly configured and compatible with SLI\u2019s installation and configuration requirements.  Any variation from this requirement will terminate SLI\u2019s support obligation to Customer.  As new revisions (e.g., 2.1, 2.2, 2.3, etc.) or major revisions (e.g. 2.x, 3.x, 4.x) of the Licensed Software become available, SLI will notify users of important upgrades and availabilities.  These will be provided to registered users and companies for as long as their license is active with SLI.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "10. SLI\u2019s Limited Warranties and Disclaimers";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) SLI warrants and represents to Customer that it has the right to grant to Customer the licenses set forth in this Agreement.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (b) SLI warrants and represents to Customer that for a period of ninety (90) days after the date of delivery to Customer, the media upon which the Licensed Software is delivered shall be free from any defects in material or workmanship and that the Licensed Software will generally conform to the applicable published specifications prevailing at the time of delivery provided that the Licensed Software is used in a manner for which it was designed.  SLI\u2019s sole obligation and liability under this warranty shall be, at SLI\u2019s option, to either repair or replace any media upon which the Licensed Software is delivered or portions thereof which fails during the warranty period due to a defect in material or workmanship and to use reasonable efforts to remedy any substantial nonconformance which is reported to SLI in writing within the warranty period.  All replaced Licensed Software or portions thereof will become the property of SLI or its supplier.  As a condition to this warranty, Customer must obtain shipping instructions from SLI prior to returning the Licensed Software and must ship the Licensed Software to SLI transportation prepaid.  Transportation charges for the return of the Licensed Software to Customer within the United States will be paid by SLI.  If SLI determines that the Licensed Software returned to it for repair or replacement is not defective within the terms of this warranty, Customer shall pay SLI all costs of handling and transportation.  This warranty is contingent upon proper use of the Licensed Software and does not cover Licensed Software which has been modified without SLI\u2019s approval or which has been subjected to unusual physical or electrical stress or which has had the original identification marks removed or altered.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (c) SLI warrants and represents that, to the best of its knowledge, the Licensed Software and any data provided by SLI to Customer shall be free, at the time of shipment, of any computer virus (\u201cVirus\u201d).  Virus shall be defined as any harmful or hidden programs or data incorporated therein with malicious or mischievous intent.  In the event that it is determined that such a Virus exists, SLI shall, at its option, immediately replace any portion(s) of the Licensed Software which cannot be corrected or cured within a reasonable period of time or shall immediately reestablish the affected portion(s) of the Licensed Software to be functionally equivalent to that which existed prior to the introduction of the Virus.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		// Capitalised clauses and the section eleven text below are stored in upper case in the
		// string itself; the box applies no styling, so emphasis can only come from the
		// characters.
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (d) THERE ARE NO OTHER WARRANTIES, EXPRESS OR IMPLIED, AND SLI SPECIFICALLY DISCLAIMS ALL OTHER EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, NON-INFRINGEMENT OR LATENT DEFECTS WITH RESPECT TO THE LICENSED SOFTWARE LICENSED HEREUNDER.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "11. LIMITATION OF LIABILITY";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "SLI SHALL NOT BE LIABLE FOR ANY LOSS OR DAMAGE CLAIMED TO HAVE RESULTED FROM THE USE, OPERATION OR PERFORMANCE OF THE LICENSED SOFTWARE OR RELATED IN ANY WAY TO THE ACQUISITION OF THE LICENSED SOFTWARE UNDER THIS AGREEMENT, REGARDLESS OF THE FORM OF ACTION.  IN NO EVENT SHALL SLI BE LIABLE TO CUSTOMER FOR (A) ANY SPECIAL, INDIRECT, INCIDENTAL OR CONSEQUENTIAL DAMAGES, EVEN IF SLI HAS BEEN ADVISED OF THE POSSIBILITY THEREOF, (B) ANY DAMAGES RESULTING FROM LOSS OF USE, DATA, OR PROFITS  (C) ANY CLAIM, WHETHER IN CONTRACT OR TORT, THAT AROSE MORE THAN ONE (1) YEAR PRIOR TO INSTITUTION OF SUIT THEREFOR, OR (D) ANY DAMAGES (EXCEPT DAMAGES RESULTING FROM GROSS NEGLIGENCE OR INTENTIONAL MISCONDUCT) IN EXCESS OF LICENSE FEES PAID HEREUNDER FOR THE LICENSED SOFTWARE.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "12. Term and Termination";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition			+ "          (a) This Agreement is effective as of the Effective Date and shall remain in effect until terminated by Customer or SLI as set forth in this Section 12, or until Customer discontinues use of the Licensed Software.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "          (b) Any license granted by SLI pursuant hereto or this Agreement in its entirety may be terminated by Customer at any time upon thirty (30) days prior written notice to SLI.  This Agreement may be terminated by Customer in its entirety only when all licenses granted by SLI pursuant hereto have been terminated.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "          (c) If Customer fails to comply with any of the terms and conditions of this Agreement, including, but not limited to, failing to make any required payments, SLI shall notify Customer in writing of such failure, setting forth the details thereof.  Customer shall have thirty (30) days from the date of receipt of such notice to cure the failure to comply.  If Customer does not cure the failure within the thirty (30) days, then SLI may terminate any license, permission, or service which forms a part of this Agreement, or terminate this Agreement in its entirety by giving written notice to Customer and termination shall be effective upon receipt of such written notice of termination by Customer.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "           (d) Upon expiration of the license term or upon notice of such termination, Customer shall immediately return or destroy the Licensed Software and all portions and copies thereof as directed by SLI and, if requested by SLI, shall certify in writing as to the destruction or return of the same.  All confidentiality and non-disclosure obligations herein shall survive termination.  All payments outstanding upon termination of this Agreement for any reason shall be paid prorated for the time of use of the Licensed Software.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "13. Shipment and Delivery";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Within thirty (30) days after the Effective Date, SLI shall deliver the Licensed Software to Customer either by conventional delivery methods (e.g., ground/overnight/mail) or via the internet (e.g., FTP, e-mail or HTTP download transactions.  Customer shall pay the shipping and handling charges for delivery of the Licensed Software.  Customer will bear all risk of loss or damage to the Licensed Software.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "14. Assignment";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Customer may not assign this Agreement without SLI\u2019s prior written consent.  SLI may assign this Agreement and the license granted herein to any other party, including but not limited to the party who supplies the Licensed Software to SLI.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "15. Notices";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "All notices made pursuant to this Agreement shall be made in writing and shall be deposited in the United States mail, postage prepaid, certified or registered, return receipt requested, and addressed to the party at the address set forth herein or to such other address as the party to receive the notice so designates in writing to the other party.  Unless otherwise provided in this Agreement, all notices shall be deemed as given as of the day of receipt by the respective party.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "16. Nature of Relationship Between Parties.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Nothing herein shall be construed to place the parties in a relationship of partners or joint venturers and this Agreement does not make either party the agent or legal representative of the other for any purpose whatsoever.  The parties further agree that no representation shall be made by either party that would create an apparent agency, employment, partnership, or joint venture.  Neither party shall have the power, expressed or implied, to obligate or bind the other in any manner whatsoever.  Neither party shall be responsible for any act or omission of the other or any employee of the other.  SLI reserves the right to employ independent contractors to fulfill any SLI/Customer Agreements.  SLI reserves the right to replace its staff with alternative staff if a need should arise to do so.  SLI will document such changes in writing to Customer one week prior to execution.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "17. Severability";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "The provisions of this Agreement shall be severable and, if any provision of this Agreement shall be held or declared to be illegal, invalid, or unenforceable, such illegality, invalidity, or unenforceability shall not affect any other provision hereof, and the remainder of this Agreement, disregarding such invalid portion, shall continue in full force and effect as though such void provision had not been contained herein.";
		// Three newlines leave two blank lines before section eighteen, one more than the single
		// blank line used between the other sections.
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "18. Headings";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "The headings of the several sections are inserted for convenience of reference only and are not intended to be a part of or to affect the meaning or interpretation of this Agreement.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "19. Force Majeure";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Neither party shall be responsible for any failure to comply with, or for any delay in performance of the terms of this Agreement, where such failure or delay is directly or indirectly caused by or results from events of force majeure beyond the reasonable control of such party.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "20. Waiver";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "No provision of this Agreement shall be deemed waived, unless such waiver shall be in writing and signed by the party against which the waiver is sought to be enforced.  The waiver by either of the parties hereto of any breach of any provision hereof by the other party shall not be construed to be either a waiver of any succeeding breach of any such provision of a waiver of the provision itself.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "21. Taxes";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Customer shall pay all sales, property, excise, or other federal, state, or local taxes, exclusive of taxes based on SLI\u2019s net income, which are hereafter due and payable by reason of the license of the Licensed Software or provision of support materials, or the use or possession of the same by Customer.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "22. Choice of Law";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "This Agreement shall be in all respects interpreted and construed in accordance with and be governed by the laws of the State of Indiana.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "23. Additional Terms";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "Any additional terms to this Agreement are set forth in Exhibit A which is attached hereto and hereby made a part hereof.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "24. Changes to Agreement";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n";
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ "The terms of this Agreement may be changed only by subsequent written agreement between SLI and Customer, or an amendment signed by both SLI and Customer.";
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		// This final numbered section starts with a space and has no separate heading line, so its
		// text follows the blank line directly.
		sAllTermsAndCondition = 
				sAllTermsAndCondition	+ " 25. Simplified Logic, Inc. exports outside of the United States per U.S. Government ECCN# EAR-99 terms and conditions.  Simplified Logic, Inc. products may *NOT* exported or re-exported, either directly or indirectly to any country embargoed by the U.S., or is considered by the U.S. as a supporter of international terrorism without proper authorization from the U.S. Government (specifically - Cuba, Iran, North Korea, Sudan, and Syria).";
		// The closing double newline leaves empty lines after the last section, so the scrollable
		// text ends slightly below the final paragraph.
		sAllTermsAndCondition = 
				sAllTermsAndCondition + "\n\n";
		// The fully assembled string is installed in a single setText call; nothing in this class
		// appends to or changes the box afterwards.
		txtPurchasedProductGuidance.setText(sAllTermsAndCondition);
		// Third row: the text box spans both columns, is left aligned and does not grab extra
		// space, so it keeps its preferred size when the parent grows.
		GridData textLayoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2,
				1);
		// The width hint sets the box's preferred width, and because wrapping is on, this width
		// also decides where each paragraph breaks.
		textLayoutData.widthHint=700;
		// The height hint caps the visible area at this preferred height; the terms are far
		// longer, so the rest is reached with the vertical scroll bar.
		textLayoutData.heightHint=350;		
		txtPurchasedProductGuidance.setLayoutData(textLayoutData);

		// Fourth row, column one: an empty label that occupies the cell so the check-box group
		// lands in column two. Without it the group would move to column one, and every widget
		// created after it would shift by one cell.
		new Label(this, SWT.NONE) ;
		// Fourth row, column two: a nested composite holding both check boxes. It grabs extra
		// horizontal space and is centered, so the boxes stay centered in column two as the panel
		// widens.
		Composite buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 1));
		// A vertical FillLayout stacks the children top to bottom and gives each the same height,
		// so the read box appears above the accepted box because it is created first.
		FillLayout boxLayout = new FillLayout(SWT.VERTICAL) ;
		buttonComposite.setLayout(boxLayout);

		// One listener object is shared by both check boxes. It ignores which box raised the event
		// and recomputes from both boxes' current states, so the outcome depends only on the final
		// pair of states and not on the order in which they were clicked.
		SelectionAdapter o = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// Example: ticking only the read box gives true and false, so OK stays disabled;
				// ticking the accepted box as well gives true and true, so OK is enabled;
				// unticking either box afterwards disables OK again. SWT sends no selection event
				// when setSelection is called from code, so a box changed that way leaves OK's
				// state unchanged.
				if (btnHaveRead.getSelection() && btnHaveAccepted.getSelection())
					btnOk.setEnabled(true);
				else {
					// The explicit disable in the else branch is what turns OK off again when a
					// box is unticked after both had been ticked.
					btnOk.setEnabled(false);
				}

			}
		};

		// Created inside the nested composite, not the panel, so it takes no cell in the panel's
		// grid; attaching the listener before setting its font and text is harmless, because no
		// selection event fires while the box is being set up.
		this.btnHaveRead = new Button(buttonComposite, SWT.CHECK);
		btnHaveRead.addSelectionListener( o );
		// Same 12-point Arial font as the labels, so the two check boxes match the introductory
		// text.
		btnHaveRead.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		// The ampersand before R makes R this box's keyboard mnemonic and is not displayed.
		btnHaveRead.setText("I have &Read the Terms and Conditions");
		

		// Second child of the nested composite, so the FillLayout places it below the read box; it
		// shares the same listener object.
		this.btnHaveAccepted = new Button(buttonComposite, SWT.CHECK);
		btnHaveAccepted.addSelectionListener( o );
		// Same font as the read box, so the two stacked boxes match each other.
		btnHaveAccepted.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		// The ampersand before A gives this box its own mnemonic letter, different from the read
		// box's R, so the two shortcuts do not clash.
		btnHaveAccepted.setText("I have &Accepted the Terms and Conditions");

		// empty row, then a spacer before the OK button
		new Label(this, SWT.NONE) ;
		// Together with the label just above, this fills both cells of the fifth row, which is the
		// row that stays empty.
		new Label(this, SWT.NONE) ;
		// Takes column one of the sixth row, so the OK button created next lands in column two,
		// under the check boxes.
		new Label(this, SWT.NONE) ;

		// The OK button is created directly in the panel, so it takes the remaining cell in column
		// two of the last row.
		btnOk = new Button(this, SWT.NONE);
		// Check boxes start unticked, so OK starts disabled to match the listener's rule before
		// any click has happened.
		btnOk.setEnabled(false);
		// Centered in its cell without grabbing extra space, so it stays aligned under the
		// centered check-box group.
		GridData okLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
				1);
		// The width hint makes the button 120 pixels wide instead of the narrow width its short
		// label alone would need.
		okLayoutData.widthHint=120;
		btnOk.setLayoutData(okLayoutData);
		// The label has no ampersand, so the OK button has no mnemonic letter.
		btnOk.setText("OK");

	}

	/**
	 * SWT widget constructors call checkSubclass, and the check can raise an error for subclasses
	 * defined outside SWT's own packages. This method is reached through super(parent, style),
	 * before any widget of this class exists, and its empty body lets that constructor finish for
	 * this subclass.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
