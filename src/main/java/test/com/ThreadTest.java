package test.com;

import com.valtato.idg.IDGClientException;
import com.valtato.idg.IDGClientImpl;
import com.valtato.idg.IIDGResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Each thread submits one pdf/xml pair as a single job and saves the results under the pdf's name.
 */
public class ThreadTest extends Thread{

	private File pdfFile;
	private File xmlFile;
	public ThreadTest(File pdfFile, File xmlFile){
		this.pdfFile = pdfFile;
		this.xmlFile = xmlFile;
	}
	@Override
	public void run() {
		IIDGResult result = null;
		IDGClientImpl client = null;
		try {
			client = new IDGClientImpl(System.getProperty("idg.host",
					"203.0.113.10"), System.getProperty("idg.port", "8899"));
		} catch (IDGClientException e1) {
			e1.printStackTrace();
			// Without a client there is nothing to submit, so the thread ends here.
			return;
		}
		client.setTimeOut(60);
		try
		{
			//the xml data goes first, the pdf second
			FileInputStream[] streams = new FileInputStream[2];
			streams[1] = new FileInputStream(pdfFile);
			// The xml stream must sit at index 0 whatever order the files are opened in.
			streams[0] = new FileInputStream(xmlFile);
			
			result = client.submitJob(
					streams,                                                    //streams
					new String[]{pdfFile.getName(), xmlFile.getName()},//request output name
					"",
					"",
					"",
					new String[]{"USERNAME", "PASSWORD"}                   //account credentials   
					);
			//get result streams from the conversion.
			InputStream[] output = result.getStreams();
			 if (output != null && output.length > 0) {
		            //save the first output under the pdf's name, each later output i under i_ and that name
		            for(int i=0;i<output.length;i++)
		            	client.save(output[i], new File("D:\\test\\"+(i==0?"":i+"_")+pdfFile.getName()));
		    }
			result.closeStreams();
		}
		catch(IDGClientException idgEx)
		{
			System.out.println(idgEx.getErrorMessage());
			idgEx.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			 if (result != null) {
		            //close all streams
				result.closeStreams();
			 }
		}
	}
	public static void main(String[] args) {
		File pdf = new File("D:\\pdfs");
		File xml = new File("D:\\xmls");
		File[] pdfFiles = pdf.listFiles();
		File[] xmlFiles = xml.listFiles();
		// listFiles gives null when a folder is missing or not a directory.
		if (pdfFiles == null || xmlFiles == null) {
			return;
		}
		// Files are paired by position in name order, with at most 50 threads and no more than the
		// shorter list.
		Arrays.sort(pdfFiles);
		Arrays.sort(xmlFiles);
		for(int i=0;i<50 && i<pdfFiles.length && i<xmlFiles.length;i++){
			new ThreadTest(pdfFiles[i],xmlFiles[i]).start();
			
		}
	}
}
