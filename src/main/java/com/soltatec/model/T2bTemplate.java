/*
 * Stores a print template as a row of tb_template: page size in millimetres, which printer to
 * reach, print mode, gap, text encoding and prefix/suffix text. ORM hooks keep one linked
 * T2bServiceInfo row and the template's T2bReplacement rows in step with it. The print entry
 * points choose a path by content type. Raw text is expanded, has its replacements applied, is
 * scaled and is sent through PrintUtils.exec. PDFs and images are written page by page to each
 * socket, which is opened before the pages and closed after them.
 */
package com.soltatec.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.soltatec.db.DB;
import com.soltatec.utils.Utils;
import com.soltatec.utils.file.Archivo;
import com.soltatec.utils.graphics.ItImage;
import com.soltatec.utils.graphics.PdfImage;
import com.soltatec.utils.graphics.SingleImage;
import com.soltatec.utils.printer.MBthPrinter;
import com.soltatec.utils.printer.MUsbPrinter;
import com.soltatec.utils.printer.PrintPage;
import com.soltatec.utils.printer.PrintUtils;
import com.soltatec.utils.printer.XScript;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import juno.util.Collect;
import juno.util.Convert;
import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.JoinOneInfo;
import ormx.android.annot.TableInfo;

import zaldanor.connection.EthernetPrinter;
import zaldanor.connection.PrinterSocket;
import zaldanor.escpos.ESCPos;
import zaldanor.zpl.ZplResize;

@TableInfo(
	name="tb_template")
public class T2bTemplate extends OrmModel implements Comparable<T2bTemplate>, Serializable
{
	@ColumnInfo
	public String uuid;
		
	/**
	 * Page height in millimetres, turned into dots through dpi for the ZPL setup header.
	 */
	@ColumnInfo
	public float h;
	
	@ColumnInfo
	public float w;
	
	@ColumnInfo(
			autoIncrement=true, 
			primaryKey=true)
	public long template_id;
	
	@ColumnInfo
	public String name="";
	
	/**
	 * Kept in the column printerOpt; newSocket and printername read 0, 1 and 2.
	 */
	@ColumnInfo(
			name="printerOpt")
	public int printerType=0;
	
	@ColumnInfo
	public String printerBth="";
	
	@ColumnInfo
	public String printerIp="";

	@ColumnInfo
	public String printerUsb="";
	
	/**
	 * Kept in the column isZpl; 1 adds the ZPL setup header and size replacements, and 2 ends
	 * image jobs with an ESC/POS feed and cut.
	 */
	@ColumnInfo(
		name="isZpl")
	public  int printerMode=0;
		
	/**
	 * Dots per inch, used in every millimetre-to-pixel conversion here.
	 */
	@ColumnInfo
	public int dpi=203;
	
	@ColumnInfo
	public boolean isGap=false;
	
	/**
	 * Gap between labels in millimetres; it only counts when isGap is set and the value is
	 * positive.
	 */
	@ColumnInfo
	public float gap=3;
		
	@ColumnInfo
	public int ditheringOpt=1;
	
	/**
	 * When empty, printInputAsRaw reads input without naming a charset.
	 */
	@ColumnInfo
	public String encoding="UTF-8";
	
	@ColumnInfo
	public String prefix="";
	
	@ColumnInfo
	public String suffix="";
	
	@ColumnInfo
	public String label_form="";
	
	//RELATIONSHIPS
	
	@JoinOneInfo(
		child="template_id",
		column="template_id")
	public T2bServiceInfo serviceInfo=new T2bServiceInfo();
		
	public T2bTemplate()
	{
		// Each new instance gets a fresh random uuid.
		this.uuid = UUID.randomUUID().toString();	
	}
	
	//QUERYS
	
	public static OrmDao<T2bTemplate> dao()
	{
		return DB.getInstance().dao(T2bTemplate.class);
	}
	
	//EVENTOS ORM
	
	@Override
	protected void onInsert(Object id)
	{
		super.onInsert(id);
		// The linked row takes the generated key as its template_id, so it can only be inserted
		// after this row exists.
		this.serviceInfo.template_id=Convert.toLong(id);
		T2bServiceInfo.dao().insert(this.serviceInfo);
	}
	
	@Override
	protected void onUpdate(int result)
	{
		super.onUpdate(result);
		T2bServiceInfo.dao().update(this.serviceInfo);
	}
	
	@Override
	protected void onDestroy(int result)
	{
		super.onDestroy(result);
		
		T2bServiceInfo.dao().destroy(this.serviceInfo);
		
		// Removes every replacement that belongs to this template, so none are left without a
		// template.
		T2bReplacement.dao().queryBuilder().where("template_id", this.template_id).delete();
	}
	
	//PROPERTYS
	
	public List<T2bReplacement> replacements()
	{
		return T2bReplacement.dao().queryForEq("template_id", this.template_id);
	}
	
	public PrinterSocket newSocket()
	{
		// 0 uses printerBth, 1 opens an EthernetPrinter on printerIp at port 9100, and 2 uses
		// printerUsb; any other value throws.
		if(this.printerType == 0)
			return MBthPrinter.of(this.printerBth);
		else if(this.printerType == 1)
			return new EthernetPrinter(this.printerIp, 9100);
		else if(this.printerType == 2)
			return MUsbPrinter.of(this.printerUsb);
		else
			throw new RuntimeException("invalid printer");
	}
	
	public String printername()
	{
		if(this.printerType == 0)
			return this.printerBth;
		else if(this.printerType == 1)
			return this.printerIp;
		else if(this.printerType == 2)
			return this.printerUsb;
		else
			return "None";
	}
	
	public boolean is_gap()
	{
		// isGap with gap 0 still counts as continuous media.
		return this.isGap && this.gap > 0;
	}
	
	public boolean is_continuous()
	{
		return !this.is_gap();
	}

	/**
	 * Builds a ZPL block: ^PW and ^LL are left out when their size is 0 or less, and ^MN is Y with
	 * the gap in dots or N for continuous media. For example, w_pixel 400 and h_pixel 0 on
	 * continuous media give ^XA, ^PW400, ^MNN, ^PON, ^XZ.
	 */
	public String labelSetup(int w_pixel, int h_pixel, boolean isPhRev)
	{
		Log.d("T2bTemplate", "labelSetup(w_pixel="+w_pixel+",h_pixel="+h_pixel+")");

		StringBuilder builder = new StringBuilder();

		builder.append("^XA\n");

		if (w_pixel > 0) {
			builder.append("^PW").append(w_pixel).append("\n");
		}

		if (h_pixel > 0) {
			builder.append("^LL").append(h_pixel).append("\n");
		}

		builder.append("^MN");
		if (this.is_gap()) {
			builder.append("Y,").append(PrintUtils.mmToPx(this.gap, this.dpi));
		} else {
			builder.append("N");
		}

		builder.append("\n");
		builder.append("^PO").append(isPhRev ? "I" : "N").append("\n");
		builder.append("^XZ\n\n");

		return builder.toString();
	}


	public String printRaw(String text) throws Exception
	{
		Log.d("T2bTemplate", "printRaw");

		// Each segment runs as its own full job, with its own setup, prefix, suffix and socket,
		// and the results are joined. String.split drops trailing empty parts, so a divider at the
		// end adds no empty job.
		if(text.contains("xDivider"))
		{
			ArrayList<String> str_buff=new ArrayList<>();

			for(String str : text.split("xDivider"))
			{
				str_buff.add(this.printRaw(str));
			}

			return Collect.join(str_buff);
		}

		StringBuilder append = new StringBuilder();

		// The page is sent unreversed here, while printImages passes true.
		if(this.printerMode == 1)
		{
			append.append(this.labelSetup(
				PrintUtils.mmToPx(this.w, this.dpi),
				PrintUtils.mmToPx(this.h, this.dpi),
				false));
		}

		List<PrinterSocket> printers = new ArrayList<PrinterSocket>();
		printers.add(this.newSocket());

		ZplResize resize = new ZplResize();

		if(Strings.isNotEmpty(this.prefix))
		{
			// The prefix goes through extract but never through the replacements. The suffix below
			// is appended as written.
			append.append(T2bReplacement.extract(this.prefix, printers, resize));
			append.append("\n\n");
		}

		// Extract comes first and converts the text to CRLF before the XScript macros expand into
		// raw bytes, then the replacements, then resize scaling.
		append.append(resize.scale(T2bReplacement.replace(
			T2bReplacement.extract(
				text,
				printers, resize
			), this.replacements(text))));

		if(Strings.isNotEmpty(this.suffix))
		{
			append.append("\n\n");
			append.append(this.suffix);
			append.append("\n");
		}

		return PrintUtils.exec(printers, append);
	}

	public void printImages(ItImage images) throws Exception
	{
		List<PrinterSocket> printers = new ArrayList<PrinterSocket>();
		printers.add(this.newSocket());

		// Extracted once, so every printer and every page gets the same prefix text.
		String prefix = this.prefix;

		if(Strings.isNotEmpty(prefix))
		{
			prefix = T2bReplacement.extract(this.prefix, printers, new ZplResize());
		}

		try
		{
			for(PrinterSocket p : printers)
			{
				try
				{
					p.open(8000);

					for(int n = 0; n < images.getPageCount(); n++)
					{
						PrintPage page = PrintPage.get(this,  images.getImage(n));

						if(this.printerMode == 1)
						{
							// Uses the pixel size that PrintPage computed for this page, not the
							// template's millimetre size.
							p.writeString(this.labelSetup(
								page.page_w,
								page.page_h, true));
						}

						if(Strings.isNotEmpty(prefix))
						{
							p.writeAscii(prefix + "\n\n");
						}

						page.writeTo(p);

						if(Strings.isNotEmpty(this.suffix))
						{
							p.writeString("\n\n" + this.suffix + "\n");
						}
					}

					if(this.printerMode == 2)
					{
						// The feed and cut come once per printer, after the last page.
						new ESCPos(p).feed(5).cut();
					}
				}
				finally
				{
					// Runs even when a write fails, so the socket is not left open.
					p.close(750);
				}
			}
		}
		catch(Throwable e)
		{
			if (images != null)
			{
				try
				{
					images.close();
				}
				catch(Throwable closeError)
				{
					// The close error is attached to the first error so that one still surfaces;
					// on success the images are closed after the loop instead.
					e.addSuppressed(closeError);
				}
			}
			throw e;
		}

		if (images != null)
		{
			images.close();
		}
	}

	public void printInputAsRaw(InputStream source) throws Exception
	{
		String template;

		try
		{
			if(Strings.isEmpty(this.encoding))
			{
				template=Archivo.readChars(source);
			}
			else
			{
				template=Archivo.readChars(source, this.encoding);
			}

			// The text returned by printRaw is ignored here.
			this.printRaw(template);
		}
		catch(Throwable e)
		{
			if(source != null)
			{
				try
				{
					source.close();
				}
				catch(Throwable closeError)
				{
					e.addSuppressed(closeError);
				}
			}
			throw e;
		}

		if(source != null)
		{
			source.close();
		}
	}

	public void printImg(InputStream source) throws Exception
	{
		try
		{
			this.printImages(new SingleImage(BitmapFactory.decodeStream(source)));
		}
		finally
		{
			// The stream is closed whether decoding or printing succeeds or fails.
			source.close();
		}
	}

	public void print(File f, String type) throws Exception
	{
		// Each branch hands the file to one print path: PDF as pages, image as a single bitmap,
		// text or raw as characters. Any other type throws.
		if(Utils.typeIsPdf(type))
		{
			this.printImages(new PdfImage(f));
		}
		else if(Utils.typeIsImage(type))
		{
			this.printImg(new FileInputStream(f));
		}
		else if(Utils.typeIsText(type) || Utils.typeIsRaw(type))
		{
			this.printInputAsRaw(new FileInputStream(f));
		}
		else
		{
			throw new Exception("Format " + type + " is invalid");
		}
	}

	public void printUri(Context appContext, Uri uri, String type) throws Exception
	{
		if(Utils.typeIsPdf(type))
		{
			// Same dispatch as print, but image and text content is opened through the content
			// resolver.
			this.printImages(new PdfImage(uri));
		}
		else if(Utils.typeIsImage(type))
		{
			this.printImg(appContext.getContentResolver().openInputStream(uri));
		}
		else if(Utils.typeIsText(type) || Utils.typeIsRaw(type))
		{
			this.printInputAsRaw(appContext.getContentResolver().openInputStream(uri));
		}
		else
		{
			throw new Exception("Format " + type + " is invalid");
		}
	}

	public List<T2bReplacement> replacements(String input)throws Exception
	{
		Log.d("T2bTemplate", "replacements");
		// Copied into a new list, so the size and XScript entries added next never touch the
		// stored list. Stored replacements come first, then size replacements (mode 1 only), then
		// XScript ones.
		List<T2bReplacement> replacements = new ArrayList<>(this.replacements());

		if(this.printerMode == 1)
		{
			T2bReplacement.appendReplacementsSize(replacements, input);
		}

		XScript.appendXScript(replacements,input);

		return replacements;
	}

	@Override
	public int compareTo(T2bTemplate other)
	{
		// Order follows the linked service info, not the template's own fields.
		return this.serviceInfo.compareTo(other.serviceInfo);
	}
	
	@Override
	public String toString() 
	{
		return this.name;
	}
}
