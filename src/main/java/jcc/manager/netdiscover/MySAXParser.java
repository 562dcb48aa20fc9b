/*
 * Loads network-discovery probe definitions from a text file laid out like XML, scanning it line
 * by line with indexOf and substring rather than through SAX callbacks. The single method
 * getDiscoverProbes runs nested loops that all share one BufferedReader. A product line opens a
 * DiscoverProbe, and service lines inside it select an Http, Https, HttpOnly, Telnet or SSH
 * sub-probe whose single-line child tags fill its fields. A postProductNumber tag starts a further
 * loop that collects postProduct blocks. Each inner loop leaves its last line in a variable the
 * enclosing loop inspects, so closing tags are detected across loop boundaries.
 */
package jcc.manager.netdiscover;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Although it extends DefaultHandler, no handler callback is overridden in this class; it is used
 * by constructing it with a file name and then calling getDiscoverProbes.
 */
public class MySAXParser extends DefaultHandler {

	/**
	 * Result list, created once in the constructor and only ever appended to, so each call to
	 * getDiscoverProbes adds its probes after those from earlier calls and returns the same list
	 * object.
	 */
	private ArrayList<DiscoverProbe> discoverprobes;
	/**
	 * Probe for the product block currently being read; it is replaced at each product line and
	 * added to the list only when that block's closing product tag is seen.
	 */
	private DiscoverProbe probe;
	/**
	 * Scratch holder for the text between an inner tag's opening and closing tags; it is
	 * overwritten for every recognised tag, so it carries no meaning from one tag to the next.
	 */
	private String tempVal;
	/**
	 * File name resolved against the process working directory (the user.dir property), not
	 * against the classpath.
	 */
	private String xmlFileName;

	/**
	 * Only stores the file name and prepares empty state; the file is not touched until
	 * getDiscoverProbes runs, so a bad name first shows up there.
	 */
	public MySAXParser(String xmlFileName) {
		discoverprobes = new ArrayList<DiscoverProbe>();
		probe = null;
		tempVal = "";

		this.xmlFileName = "";
		this.xmlFileName = xmlFileName;
	}

	// Read Data from XML file
	public ArrayList<DiscoverProbe> getDiscoverProbes() {
		// Builds the probe list in one pass over the file. Every loop below calls readLine on the
		// same reader, so a line consumed by an inner loop is never seen by an outer one; the
		// outer loops therefore check the line an inner loop stopped on for their closing tags.
		// Returns null when the file is absent or reading fails, but malformed lines can still
		// throw unchecked exceptions such as StringIndexOutOfBoundsException or
		// NumberFormatException, which are not caught and reach the caller.
		BufferedReader br = null;
		// With user.dir set to some directory D and a name of probes.xml, the path is D, the
		// platform separator, then probes.xml; even an absolute name is appended to user.dir
		// rather than used on its own.
		String fullPath = System.getProperty("user.dir") + File.separator
		 + xmlFileName;
		File file = new File(fullPath);
		// A missing file is reported on standard output and answered with null; this return
		// happens before the try block, so the finally block does not run and no reader exists to
		// close.
		if (!file.exists()) {
			System.out.println("Failed to open net-discover-probes config file: " + fullPath);
			return null;
		}

		try {
			// FileReader decodes with the default charset, so any non-ASCII probe text depends on
			// the machine's encoding settings.
			br = new BufferedReader(new FileReader(file));

			String modelLine = null; ;
			String serviceLine = null; ;
			String postProductLine = null; ;

			// Character positions found by indexOf, where -1 means not found; each is reassigned
			// from the current line before it is used, so values left over from an earlier line
			// are not relied on.
			int productNameTagBeginIdx = -1;
			int productCCTypeTagBeginIdx = -1;
			int productKeyTagBeginIdx = -1;
			int productTagEndIdx = -1;

			int serviceTypeTagBeginTagIdx = -1;
			int serviceTypeTagEndTagIdx = -1;
			String serviceType = "";

			// Position of the first < and the following > on a service-body line, used to cut out
			// the tag name.
			int innerTagLeftBracketBeginIdx = -1;
			int innerTagRightBracketEndIdx = -1;

			String innerTagName = "";
			int innerTagNameClosingTagIdx = -1;

			// Closing-tag position for postProductNumber; the number itself does not limit how
			// many postProduct blocks are read, since that loop runs until a service closing tag.
			int postProductNumberTagEndIdx = -1;

			int postProductNameTagBeginIdx = -1;
			int postProductCCTypeTagBeginIdx = -1;
			int postProductKeyTagBeginIdx = -1;
			int postProductTagEndIdx = -1;

			// Same roles as the service-level bracket positions but for lines inside a postProduct
			// block, so the service-level values are left alone while blocks are parsed.
			int postInnerTagLeftBracketBeginIdx = -1;
			int postInnerTagRightBracketEndIdx = -1;

			String postInnerTagName = "";
			int postInnerTagNameClosingTagIdx = -1;

            // The first line of the file is discarded without being examined, so a product tag
            // placed on it would be missed; scanning for products starts at line two.
            br.readLine();

			// Top level: scans for product start lines. Lines that are not product starts, such as
			// a root element or its closing tag, fall through without effect.
			while ((modelLine = br.readLine()) !=null) {
                // Only empty lines and lines whose trimmed text begins with the comment opener are
                // skipped. A comment spanning several lines has only its first line skipped and
                // later lines are treated as content; a line of spaces is not empty, though
                // without tags it changes nothing.
                if (modelLine.length() <= 0 || modelLine.trim().startsWith("<!--")) {
                    continue;
                }
				// The product line must hold the literal text <product name= with exactly one
				// space, and the attributes in the order name, CCType, Key, each wrapped in one
				// quote character, all on a single line.
				productNameTagBeginIdx = modelLine.indexOf("<product name=", 0);

				// Searched even when no product tag was found (the search then starts at 0), but
				// the result is only used inside the following if.
				productCCTypeTagBeginIdx = modelLine.indexOf(" CCType=", productNameTagBeginIdx+1);

				if (productNameTagBeginIdx >= 0) {
					// Offsets skip the attribute prefix plus one quote character and stop one
					// before the next attribute's leading space. Tracing <product name="Abc"
					// CCType="D" Key="K">: the tag starts at 0, the prefix is 14 characters so the
					// value starts at 15, CCType's space is found at 19, and substring(15, 18)
					// gives Abc.
					String productName = modelLine.substring(productNameTagBeginIdx+"<product name=".length()+1, productCCTypeTagBeginIdx-1);

					// Key is searched after the CCType match; continuing the trace, Key's leading
					// space is at 30.
					productKeyTagBeginIdx = modelLine.indexOf(" Key=", productCCTypeTagBeginIdx+1);
					// The CCType prefix is 8 characters, so the value runs from 19+8+1 = 28 up to
					// 29, giving D. If Key is absent the end index becomes -2 and substring throws
					// StringIndexOutOfBoundsException, which none of the catch blocks here handle.
					String productCCType = modelLine.substring(productCCTypeTagBeginIdx+" CCType=".length()+1, productKeyTagBeginIdx-1);

					// The first > after Key closes the tag; in the trace it is at 38.
					productTagEndIdx = modelLine.indexOf(">", productKeyTagBeginIdx+1);
					// The value runs from 30+5+1 = 36 up to 37, giving K. A value containing > or
					// the text Key= would shift these positions, because each search takes the
					// first match.
					String productKey = modelLine.substring(productKeyTagBeginIdx+" Key=".length()+1, productTagEndIdx-1);


					// A fresh probe replaces the field at every product line, so a product whose
					// service loop runs into end of file before its closing tag is never added.
					probe = new DiscoverProbe(productName, productCCType, productKey);

					// Product level: reads lines until a product closing tag is seen. Lines inside
					// the product that are neither a service start nor that closing tag are read
					// and ignored, which is also how the body of an unrecognised service type gets
					// skipped.
					while ((serviceLine = br.readLine()) !=null) {
                        if (serviceLine.length() <= 0 || serviceLine.trim().startsWith("<!--")) {
                            continue;
                        }

						// Same single-line format as the product tag: the literal <service type=
						// followed by a quoted value and then >.
						serviceTypeTagBeginTagIdx = serviceLine.indexOf("<service type=", 0);
						// Searched from index 0 when there is no service tag; the result is only
						// used inside the if below and is reassigned before its next use.
						serviceTypeTagEndTagIdx = serviceLine.indexOf(">", serviceTypeTagBeginTagIdx+1);

						if (serviceTypeTagBeginTagIdx >= 0) {
							// Value from after the prefix and opening quote up to the quote before
							// >; for <service type="Http"> the prefix is 14 characters, so this is
							// substring(15, 19), giving Http. A further attribute or a space
							// before > would end up inside the value and stop it matching any
							// type.
							serviceType = serviceLine.substring(serviceTypeTagBeginTagIdx+"<service type=".length()+1, serviceTypeTagEndTagIdx-1);

							// Matching ignores case, so type=HTTP also selects this branch; a type
							// not listed in these branches creates no sub-probe and none of its
							// child tags are stored.
							if (serviceType.equalsIgnoreCase("Http") ){
								// The returned object is filled field by field below; only the
								// enclosing probe is added to the result list.
								HttpProbe httpProbe = probe.createHttpProbe();

								// Service level: each non-comment line is examined for one child
								// tag, and the loop ends on the line holding the service closing
								// tag. Reaching end of file here leaves serviceLine null, and the
								// product closing-tag check after these branches then throws
								// NullPointerException.
								while ((serviceLine = br.readLine()) != null) {
                                    if (serviceLine.length() <= 0 || serviceLine.trim().startsWith("<!--")) {
                                        continue;
                                    }
									// Only the first < on the line is considered, so a line with
									// two elements yields just the first; indented tags work
									// because indexOf skips the leading whitespace.
									innerTagLeftBracketBeginIdx = serviceLine.indexOf("<", 0);
									innerTagRightBracketEndIdx = serviceLine.indexOf(">", innerTagLeftBracketBeginIdx+1);

									// A line without a bracket pair, such as plain text, is
									// ignored apart from the service closing-tag test after this
									// block.
									if (innerTagLeftBracketBeginIdx >= 0 && innerTagRightBracketEndIdx >= 0) {
										// The tag name is everything between the brackets, so a
										// closing tag such as </service> yields /service and
										// matches no branch, and an element carrying attributes
										// matches none of the names below.
										innerTagName = serviceLine.substring(innerTagLeftBracketBeginIdx + 1, innerTagRightBracketEndIdx); 

										// Names are compared ignoring case, and each recognised
										// tag overwrites its field, so a repeated tag keeps the
										// last value; unrecognised tags are skipped silently.
										if (innerTagName.equalsIgnoreCase("version")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</version>");
											// Every value must open and close on the same line.
											// For <version>1.1</version> indented by four spaces,
											// the bracket is at 4, the prefix is 9 characters so
											// the value starts at 13, the closing tag is at 16,
											// and the value is 1.1. A missing closing tag gives an
											// end of -1 and substring throws.
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<version>".length(), innerTagNameClosingTagIdx);

											httpProbe.version = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("connection")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</connection>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<connection>".length(), innerTagNameClosingTagIdx);

											httpProbe.connection = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("location")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</location>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<location>".length(), innerTagNameClosingTagIdx);

											httpProbe.location = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("contenttype")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</contenttype>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<contenttype>".length(), innerTagNameClosingTagIdx);

											httpProbe.contenttype = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("contentlength")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</contentlength>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<contentlength>".length(), innerTagNameClosingTagIdx);

											httpProbe.contentlength = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("textdata")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</textdata>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<textdata>".length(), innerTagNameClosingTagIdx);

											// Turns the two-character sequences backslash-n,
											// backslash-r and backslash-t into real newline,
											// carriage return and tab, then deletes every
											// remaining backslash. The deletion must come last or
											// it would strip the escapes before they are
											// converted, and as a result a literal backslash can
											// never survive in the value. For example, GET /
											// followed by backslash-r backslash-n written twice
											// becomes GET / with two CR LF pairs.
											tempVal = tempVal.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\", "");

											httpProbe.textdata = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("optionaltextdata")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</optionaltextdata>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<optionaltextdata>".length(), innerTagNameClosingTagIdx);

											// Same unescaping as textdata, applied to the optional
											// text, with the same loss of literal backslashes.
											tempVal = tempVal.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\", "");

											httpProbe.optionaltextdata = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("cachecontrol")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</cachecontrol>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<cachecontrol>".length(), innerTagNameClosingTagIdx);

											httpProbe.cachecontrol = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("expires")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</expires>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<expires>".length(), innerTagNameClosingTagIdx);

											httpProbe.expires = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("encoding")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</encoding>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<encoding>".length(), innerTagNameClosingTagIdx);

											httpProbe.encoding = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("server")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</server>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<server>".length(), innerTagNameClosingTagIdx);

											httpProbe.server = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("acceptranges")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</acceptranges>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<acceptranges>".length(), innerTagNameClosingTagIdx);

											httpProbe.acceptranges = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("pragma")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</pragma>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<pragma>".length(), innerTagNameClosingTagIdx);

											httpProbe.pragma = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("cookie")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</cookie>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<cookie>".length(), innerTagNameClosingTagIdx);

											httpProbe.cookie = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("filename")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</filename>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<filename>".length(), innerTagNameClosingTagIdx);

											httpProbe.filename = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("optionalfilename")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</optionalfilename>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<optionalfilename>".length(), innerTagNameClosingTagIdx);

											httpProbe.optionalfilename = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("postProductNumber")) {
											// record the post product number closing tag location
											postProductNumberTagEndIdx = serviceLine.indexOf("</postProductNumber>");

											// Unlike the other children, this value changes how
											// parsing continues: the loop below consumes the rest
											// of the service, so postProductNumber must follow
											// every other field of the service, because lines read
											// by that loop are never offered to the field checks
											// above.
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<postProductNumber>".length(), postProductNumberTagEndIdx);

											// parseInt throws NumberFormatException for
											// non-numeric or space-padded text, which is not
											// caught here; the count is stored but never compared
											// with how many blocks are actually read.
											httpProbe.postProductNumber = Integer.parseInt(tempVal);

											// start to parse post tag
											while ((postProductLine = br.readLine()) !=null) {
                                                // Post-product list level: looks for postProduct
                                                // start lines and ends on the service closing tag,
                                                // which this loop reads instead of the service loop.
                                                if (postProductLine.length() <= 0 || postProductLine.trim().startsWith("<!--")) {
                                                    continue;
                                                }
												// identify post product information
												postProductNameTagBeginIdx = postProductLine.indexOf("<postProduct name=", 0);

												// Same attribute layout as the product line, name
												// then CCType then Key in quotes, but the name
												// prefix here is 18 characters.
												postProductCCTypeTagBeginIdx = postProductLine.indexOf(" CCType=", postProductNameTagBeginIdx+1);

												// Lines between blocks that are not a postProduct
												// start go straight to the service closing-tag test
												// below.
												if (postProductNameTagBeginIdx >= 0) {
													PostProduct postProduct = new PostProduct();

													// For <postProduct name="A" CCType="B" Key="C">, the
													// value starts at 18+1 = 19 and CCType's leading
													// space is at 21, so substring(19, 20) gives A.
													postProduct.postProductName = postProductLine.substring(postProductNameTagBeginIdx+"<postProduct name=".length()+1, postProductCCTypeTagBeginIdx-1);

													postProductKeyTagBeginIdx = postProductLine.indexOf(" Key=", postProductCCTypeTagBeginIdx+1);
													postProduct.postProductCCType = postProductLine.substring(postProductCCTypeTagBeginIdx+" CCType=".length()+1, postProductKeyTagBeginIdx-1);

													postProductTagEndIdx = postProductLine.indexOf(">", postProductKeyTagBeginIdx+1);
													// A block need not contain all four child fields;
													// any it omits are left untouched by this code.
													postProduct.postProductKey = postProductLine.substring(postProductKeyTagBeginIdx+" Key=".length()+1, postProductTagEndIdx-1);

													// start to read post product information
													while ((postProductLine = br.readLine()) !=null) {
                                                        if (postProductLine.length() <= 0 || postProductLine.trim().startsWith("<!--")) {
                                                            continue;
                                                        }
														// Inside a block each line is checked for one of
														// four child tags, using the same first-bracket rule
														// as the service fields.
														postInnerTagLeftBracketBeginIdx = postProductLine.indexOf("<", 0);
														postInnerTagRightBracketEndIdx = postProductLine.indexOf(">", postInnerTagLeftBracketBeginIdx+1);

														// The block's closing-tag check sits inside this
														// test; a closing postProduct tag has both brackets,
														// so it always reaches that check.
														if (postInnerTagLeftBracketBeginIdx >= 0 && postInnerTagRightBracketEndIdx >= 0) {
															postInnerTagName = postProductLine.substring(postInnerTagLeftBracketBeginIdx + 1, postInnerTagRightBracketEndIdx); 

															if (postInnerTagName.equalsIgnoreCase("postURL")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postURL>");
																// Post product values are taken verbatim, without
																// the backslash unescaping applied to textdata.
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postURL>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postURL = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postType")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postType>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postType>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postType = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postContent")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postContent>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postContent>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postContent = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postKeyword")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postKeyword>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postKeyword>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postKeyword = tempVal;
															}

															// The block is added only on the line holding its
															// closing tag. A block without that tag keeps
															// consuming lines, including service and product
															// closing tags, until a later postProduct closing
															// tag or end of file.
															postProductTagEndIdx = postProductLine.indexOf("</postProduct>");
															if (postProductTagEndIdx >= 0) {
																// add post product to the probe's list
																(httpProbe.postProducts).add(postProduct);

																// Leaves postProductLine on the closing line, which
																// then fails the service closing-tag test below, so
																// scanning moves on to the next block.
																break;
															}
														}
													}
												}

												// stop at the end tag of the service tag
												postProductTagEndIdx = postProductLine.indexOf("</service>");
												// On the service closing tag this loop stops with
												// postProductLine still holding that line; a run of
												// blocks therefore needs no count, only this
												// terminator.
												if (postProductTagEndIdx >= 0) {
													break;
												}
											}

											// continue from the last line read while parsing post products
											serviceLine = postProductLine;
										}
									}

									// read the end tag of the service tag
									serviceTypeTagEndTagIdx = serviceLine.indexOf("</service>");
									// In the postProductNumber case this sees the service closing
									// tag handed over from the post product loop, so both loops
									// stop on the same line instead of the service loop reading
									// past it.
									if (serviceTypeTagEndTagIdx >= 0) {
										break;
									}
								}
							}
							else if (serviceType.equalsIgnoreCase("Https") ){
								// Parses exactly the same children as the Http branch, including
								// postProductNumber and its post product blocks; only the target
								// object differs.
								HttpsProbe httpsProbe = probe.createHttpsProbe();

								while ((serviceLine = br.readLine()) != null) {
                                    if (serviceLine.length() <= 0 || serviceLine.trim().startsWith("<!--")) {
                                        continue;
                                    }
									innerTagLeftBracketBeginIdx = serviceLine.indexOf("<", 0);
									innerTagRightBracketEndIdx = serviceLine.indexOf(">", innerTagLeftBracketBeginIdx+1);

									if (innerTagLeftBracketBeginIdx >= 0 && innerTagRightBracketEndIdx >= 0) {
										innerTagName = serviceLine.substring(innerTagLeftBracketBeginIdx + 1, innerTagRightBracketEndIdx); 

										if (innerTagName.equalsIgnoreCase("version")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</version>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<version>".length(), innerTagNameClosingTagIdx);

											httpsProbe.version = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("connection")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</connection>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<connection>".length(), innerTagNameClosingTagIdx);

											httpsProbe.connection = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("location")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</location>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<location>".length(), innerTagNameClosingTagIdx);

											httpsProbe.location = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("contenttype")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</contenttype>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<contenttype>".length(), innerTagNameClosingTagIdx);

											httpsProbe.contenttype = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("contentlength")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</contentlength>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<contentlength>".length(), innerTagNameClosingTagIdx);

											httpsProbe.contentlength = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("textdata")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</textdata>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<textdata>".length(), innerTagNameClosingTagIdx);

											// Same unescaping as Http textdata: escapes become
											// control characters, then leftover backslashes are
											// removed.
											tempVal = tempVal.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\", "");

											httpsProbe.textdata = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("optionaltextdata")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</optionaltextdata>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<optionaltextdata>".length(), innerTagNameClosingTagIdx);

											tempVal = tempVal.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\", "");

											httpsProbe.optionaltextdata = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("cachecontrol")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</cachecontrol>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<cachecontrol>".length(), innerTagNameClosingTagIdx);

											httpsProbe.cachecontrol = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("expires")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</expires>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<expires>".length(), innerTagNameClosingTagIdx);

											httpsProbe.expires = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("encoding")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</encoding>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<encoding>".length(), innerTagNameClosingTagIdx);

											httpsProbe.encoding = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("server")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</server>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<server>".length(), innerTagNameClosingTagIdx);

											httpsProbe.server = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("acceptranges")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</acceptranges>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<acceptranges>".length(), innerTagNameClosingTagIdx);

											httpsProbe.acceptranges = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("pragma")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</pragma>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<pragma>".length(), innerTagNameClosingTagIdx);

											httpsProbe.pragma = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("cookie")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</cookie>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<cookie>".length(), innerTagNameClosingTagIdx);

											httpsProbe.cookie = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("filename")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</filename>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<filename>".length(), innerTagNameClosingTagIdx);

											httpsProbe.filename = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("optionalfilename")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</optionalfilename>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<optionalfilename>".length(), innerTagNameClosingTagIdx);

											httpsProbe.optionalfilename = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("postProductNumber")) {
											// record the post product number closing tag location
											postProductNumberTagEndIdx = serviceLine.indexOf("</postProductNumber>");

											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<postProductNumber>".length(), postProductNumberTagEndIdx);

											// As in the Http branch, the stored count is not
											// checked against the number of blocks that follow.
											httpsProbe.postProductNumber = Integer.parseInt(tempVal);

											// start to parse post tag
											while ((postProductLine = br.readLine()) !=null) {
                                                if (postProductLine.length() <= 0 || postProductLine.trim().startsWith("<!--")) {
                                                    continue;
                                                }
												// identify post product information
												postProductNameTagBeginIdx = postProductLine.indexOf("<postProduct name=", 0);

												postProductCCTypeTagBeginIdx = postProductLine.indexOf(" CCType=", postProductNameTagBeginIdx+1);

												if (postProductNameTagBeginIdx >= 0) {
													PostProduct postProduct = new PostProduct();

													postProduct.postProductName = postProductLine.substring(postProductNameTagBeginIdx+"<postProduct name=".length()+1, postProductCCTypeTagBeginIdx-1);

													postProductKeyTagBeginIdx = postProductLine.indexOf(" Key=", postProductCCTypeTagBeginIdx+1);
													// Same offset arithmetic as the Http branch: 8
													// characters for the CCType prefix plus one quote
													// character.
													postProduct.postProductCCType = postProductLine.substring(postProductCCTypeTagBeginIdx+" CCType=".length()+1, postProductKeyTagBeginIdx-1);

													postProductTagEndIdx = postProductLine.indexOf(">", postProductKeyTagBeginIdx+1);
													postProduct.postProductKey = postProductLine.substring(postProductKeyTagBeginIdx+" Key=".length()+1, postProductTagEndIdx-1);

													// start to read post product information
													while ((postProductLine = br.readLine()) !=null) {
                                                        if (postProductLine.length() <= 0 || postProductLine.trim().startsWith("<!--")) {
                                                            continue;
                                                        }
														postInnerTagLeftBracketBeginIdx = postProductLine.indexOf("<", 0);
														postInnerTagRightBracketEndIdx = postProductLine.indexOf(">", postInnerTagLeftBracketBeginIdx+1);

														if (postInnerTagLeftBracketBeginIdx >= 0 && postInnerTagRightBracketEndIdx >= 0) {
															postInnerTagName = postProductLine.substring(postInnerTagLeftBracketBeginIdx + 1, postInnerTagRightBracketEndIdx); 

															// The four post product fields are matched ignoring
															// case, like the service fields.
															if (postInnerTagName.equalsIgnoreCase("postURL")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postURL>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postURL>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postURL = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postType")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postType>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postType>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postType = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postContent")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postContent>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postContent>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postContent = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postKeyword")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postKeyword>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postKeyword>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postKeyword = tempVal;
															}

															postProductTagEndIdx = postProductLine.indexOf("</postProduct>");
															if (postProductTagEndIdx >= 0) {
																// add post product to the probe's list
																(httpsProbe.postProducts).add(postProduct);

																break;
															}
														}
													}
												}

												// stop at the end tag of the service tag
												postProductTagEndIdx = postProductLine.indexOf("</service>");
												if (postProductTagEndIdx >= 0) {
													break;
												}
											}

											// continue from the last line read while parsing post products
											serviceLine = postProductLine;
										}
									}

									// read the end tag of the service tag
									serviceTypeTagEndTagIdx = serviceLine.indexOf("</service>");
									if (serviceTypeTagEndTagIdx >= 0) {
										break;
									}
								}
							}
							else if (serviceType.equalsIgnoreCase("HttpOnly") ){
								// HttpOnly accepts the same child tags and post product blocks as
								// Http and Https; the parse loop is repeated with httpOnly as its
								// target, so a change to one tag's handling has to be made in all
								// three copies.
								HttpOnly httpOnly = probe.createHttpOnly();

								while ((serviceLine = br.readLine()) != null) {
                                    if (serviceLine.length() <= 0 || serviceLine.trim().startsWith("<!--")) {
                                        continue;
                                    }
									innerTagLeftBracketBeginIdx = serviceLine.indexOf("<", 0);
									innerTagRightBracketEndIdx = serviceLine.indexOf(">", innerTagLeftBracketBeginIdx+1);

									if (innerTagLeftBracketBeginIdx >= 0 && innerTagRightBracketEndIdx >= 0) {
										innerTagName = serviceLine.substring(innerTagLeftBracketBeginIdx + 1, innerTagRightBracketEndIdx); 

										if (innerTagName.equalsIgnoreCase("version")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</version>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<version>".length(), innerTagNameClosingTagIdx);

											httpOnly.version = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("connection")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</connection>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<connection>".length(), innerTagNameClosingTagIdx);

											httpOnly.connection = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("location")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</location>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<location>".length(), innerTagNameClosingTagIdx);

											httpOnly.location = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("contenttype")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</contenttype>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<contenttype>".length(), innerTagNameClosingTagIdx);

											httpOnly.contenttype = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("contentlength")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</contentlength>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<contentlength>".length(), innerTagNameClosingTagIdx);

											httpOnly.contentlength = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("textdata")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</textdata>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<textdata>".length(), innerTagNameClosingTagIdx);

											// Same unescaping as the other textdata fields, so a
											// trailing backslash sequence here is converted or
											// dropped in the same way.
											tempVal = tempVal.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\", "");

											httpOnly.textdata = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("optionaltextdata")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</optionaltextdata>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<optionaltextdata>".length(), innerTagNameClosingTagIdx);

											tempVal = tempVal.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\", "");

											httpOnly.optionaltextdata = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("cachecontrol")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</cachecontrol>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<cachecontrol>".length(), innerTagNameClosingTagIdx);

											httpOnly.cachecontrol = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("expires")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</expires>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<expires>".length(), innerTagNameClosingTagIdx);

											httpOnly.expires = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("encoding")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</encoding>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<encoding>".length(), innerTagNameClosingTagIdx);

											httpOnly.encoding = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("server")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</server>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<server>".length(), innerTagNameClosingTagIdx);

											httpOnly.server = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("acceptranges")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</acceptranges>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<acceptranges>".length(), innerTagNameClosingTagIdx);

											httpOnly.acceptranges = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("pragma")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</pragma>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<pragma>".length(), innerTagNameClosingTagIdx);

											httpOnly.pragma = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("cookie")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</cookie>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<cookie>".length(), innerTagNameClosingTagIdx);

											httpOnly.cookie = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("filename")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</filename>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<filename>".length(), innerTagNameClosingTagIdx);

											httpOnly.filename = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("optionalfilename")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</optionalfilename>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<optionalfilename>".length(), innerTagNameClosingTagIdx);

											httpOnly.optionalfilename = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("postProductNumber")) {
											// record the post product number closing tag location
											postProductNumberTagEndIdx = serviceLine.indexOf("</postProductNumber>");

											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<postProductNumber>".length(), postProductNumberTagEndIdx);

											// Stored count only; the loop below again runs until
											// the service closing tag regardless of its value.
											httpOnly.postProductNumber = Integer.parseInt(tempVal);

											// start to parse post tag
											while ((postProductLine = br.readLine()) !=null) {
                                                if (postProductLine.length() <= 0 || postProductLine.trim().startsWith("<!--")) {
                                                    continue;
                                                }
												// identify post product information
												postProductNameTagBeginIdx = postProductLine.indexOf("<postProduct name=", 0);

												postProductCCTypeTagBeginIdx = postProductLine.indexOf(" CCType=", postProductNameTagBeginIdx+1);

												if (postProductNameTagBeginIdx >= 0) {
													PostProduct postProduct = new PostProduct();

													postProduct.postProductName = postProductLine.substring(postProductNameTagBeginIdx+"<postProduct name=".length()+1, postProductCCTypeTagBeginIdx-1);

													postProductKeyTagBeginIdx = postProductLine.indexOf(" Key=", postProductCCTypeTagBeginIdx+1);
													postProduct.postProductCCType = postProductLine.substring(postProductCCTypeTagBeginIdx+" CCType=".length()+1, postProductKeyTagBeginIdx-1);

													postProductTagEndIdx = postProductLine.indexOf(">", postProductKeyTagBeginIdx+1);
													postProduct.postProductKey = postProductLine.substring(postProductKeyTagBeginIdx+" Key=".length()+1, postProductTagEndIdx-1);

													// start to read post product information
													while ((postProductLine = br.readLine()) !=null) {
                                                        if (postProductLine.length() <= 0 || postProductLine.trim().startsWith("<!--")) {
                                                            continue;
                                                        }
														postInnerTagLeftBracketBeginIdx = postProductLine.indexOf("<", 0);
														postInnerTagRightBracketEndIdx = postProductLine.indexOf(">", postInnerTagLeftBracketBeginIdx+1);

														if (postInnerTagLeftBracketBeginIdx >= 0 && postInnerTagRightBracketEndIdx >= 0) {
															postInnerTagName = postProductLine.substring(postInnerTagLeftBracketBeginIdx + 1, postInnerTagRightBracketEndIdx); 

															if (postInnerTagName.equalsIgnoreCase("postURL")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postURL>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postURL>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postURL = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postType")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postType>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postType>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postType = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postContent")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postContent>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postContent>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postContent = tempVal;
															}
															else if (postInnerTagName.equalsIgnoreCase("postKeyword")) {
																postInnerTagNameClosingTagIdx = postProductLine.indexOf("</postKeyword>");
																tempVal = postProductLine.substring(postInnerTagLeftBracketBeginIdx+"<postKeyword>".length(), postInnerTagNameClosingTagIdx);

																postProduct.postKeyword = tempVal;
															}

															postProductTagEndIdx = postProductLine.indexOf("</postProduct>");
															if (postProductTagEndIdx >= 0) {
																// add post product to the probe's list
																(httpOnly.postProducts).add(postProduct);

																// Leaves the closing postProduct line for the
																// service closing-tag test, as in the other two
																// branches.
																break;
															}
														}
													}
												}

												// stop at the end tag of the service tag
												postProductTagEndIdx = postProductLine.indexOf("</service>");
												if (postProductTagEndIdx >= 0) {
													break;
												}
											}

											// continue from the last line read while parsing post products
											serviceLine = postProductLine;
										}
									}

									// read the end tag of the service tag
									serviceTypeTagEndTagIdx = serviceLine.indexOf("</service>");
									if (serviceTypeTagEndTagIdx >= 0) {
										break;
									}
								}
							}
							else if (serviceType.equalsIgnoreCase("Telnet") ){
								// Reads only version and connection into an object from the same
								// factory call as the Https branch; every other child tag,
								// including textdata and postProductNumber, is ignored, so no post
								// product blocks are parsed for this type.
								HttpsProbe httpsProbe = probe.createHttpsProbe();

								while ((serviceLine = br.readLine()) != null) {
                                    if (serviceLine.length() <= 0 || serviceLine.trim().startsWith("<!--")) {
                                        continue;
                                    }
									innerTagLeftBracketBeginIdx = serviceLine.indexOf("<", 0);
									innerTagRightBracketEndIdx = serviceLine.indexOf(">", innerTagLeftBracketBeginIdx+1);

									if (innerTagLeftBracketBeginIdx >= 0 && innerTagRightBracketEndIdx >= 0) {
										innerTagName = serviceLine.substring(innerTagLeftBracketBeginIdx + 1, innerTagRightBracketEndIdx); 

										if (innerTagName.equalsIgnoreCase("version")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</version>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<version>".length(), innerTagNameClosingTagIdx);

											httpsProbe.version = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("connection")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</connection>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<connection>".length(), innerTagNameClosingTagIdx);

											httpsProbe.connection = tempVal;
										}
									}

									// read the end tag of the service tag
									serviceTypeTagEndTagIdx = serviceLine.indexOf("</service>");
									// With no post product loop here, this check alone ends the
									// service, on the first line containing the service closing
									// tag.
									if (serviceTypeTagEndTagIdx >= 0) {
										break;
									}
								}
							}
							else if (serviceType.equalsIgnoreCase("SSH") ){
								// Handles its children exactly as the Telnet branch does: only
								// version and connection are read, and the rest of the service
								// body is skipped until its closing tag.
								HttpsProbe httpsProbe = probe.createHttpsProbe();

								while ((serviceLine = br.readLine()) != null) {
                                    if (serviceLine.length() <= 0 || serviceLine.trim().startsWith("<!--")) {
                                        continue;
                                    }
									innerTagLeftBracketBeginIdx = serviceLine.indexOf("<", 0);
									innerTagRightBracketEndIdx = serviceLine.indexOf(">", innerTagLeftBracketBeginIdx+1);

									if (innerTagLeftBracketBeginIdx >= 0 && innerTagRightBracketEndIdx >= 0) {
										innerTagName = serviceLine.substring(innerTagLeftBracketBeginIdx + 1, innerTagRightBracketEndIdx); 

										// Same single-line value rule as elsewhere: the version
										// text and its closing tag must sit on the line that opens
										// it.
										if (innerTagName.equalsIgnoreCase("version")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</version>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<version>".length(), innerTagNameClosingTagIdx);

											httpsProbe.version = tempVal;
										}
										else if (innerTagName.equalsIgnoreCase("connection")) {
											innerTagNameClosingTagIdx = serviceLine.indexOf("</connection>");
											tempVal = serviceLine.substring(innerTagLeftBracketBeginIdx+"<connection>".length(), innerTagNameClosingTagIdx);

											httpsProbe.connection = tempVal;
										}
									}

									// read the end tag of the service tag
									serviceTypeTagEndTagIdx = serviceLine.indexOf("</service>");
									if (serviceTypeTagEndTagIdx >= 0) {
										break;
									}
								}
							}
						}

						// read the end tag of the product tag
						productTagEndIdx = serviceLine.indexOf("</product>");
						if (productTagEndIdx >= 0) {
							// The probe is added only when its closing tag is seen; the next
							// product then starts a new probe through the top-level loop.
							discoverprobes.add(probe);

							break;
						}
					}
				}
			}


		}
		catch (FileNotFoundException e) {
			// Can still arise after the existence check, for example when the path names a
			// directory or cannot be opened for reading; the trace goes to standard error and the
			// call returns null, though probes already appended stay in the field list.
			e.printStackTrace();
			return null;
		} 
		catch (IOException e) {
			// A read error partway through likewise yields null; probes added before it remain in
			// the field list and would reappear in the result of a later call.
			e.printStackTrace();
			return null;
		} 
		finally {
			// Runs on success and on the I/O failure paths, but not for the early missing-file
			// return, which comes before the try.
			try {
				if (br != null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A return in finally replaces any pending return, so a failure to close turns
				// even a fully parsed file into a null result.
				return null;
			}
		}

		// The caller receives the field list itself, so changes it makes are seen by later calls;
		// an empty file, or one with no product lines, gives an empty list rather than null.
		return discoverprobes;
	}

}
